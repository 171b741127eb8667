package it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.solralio.AdvancedDAG;
import net.sourceforge.solralio.lens.CursorLens;
import net.sourceforge.solralio.manipulator.AbstractManipulator;
import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;

/**
 * <p/>
 * An manipulator which allows to manipulator a vertex node with the mouse.
 * <p/>
 * A manipulator processes mouse events in the jgraph root pane and redelegates
 * them into differently methods.
 */
public class DraggingHandler extends AbstractManipulator {
    
    /**
     * The data model
     */
    private AdvancedDAG graph;
    
    /**
     * The node grabbed by the mouse, null when the whole graph is dragged
     */
    private LabelImageNode original;
    
    /**
     * A set containing all the dragged node
     */
    private Set<LabelImageNode> draggedNodes = new HashSet<LabelImageNode>();
    /**
     * A map containing the last position of any node
     */
    private Map<LabelImageNode, Point> lastPositions =
            new HashMap<LabelImageNode, Point>();
    /**
     * A map storing the grap point for every node
     */
    private Map<LabelImageNode, Point> grabPoints =
            new HashMap<LabelImageNode, Point>();
    /**
     * A map containing the "fix" property for any node
     */
    private Map<LabelImageNode, Boolean> oldFixedStates =
            new HashMap<LabelImageNode, Boolean>();
    
    /**
     * The name of the manipulator.
     */
    public static final String NAME = "DraggingManipulator";
    
    /**
     * The cursor lens to set the cursor.
     */
    private CursorLens cursorLens;
    
    /**
     * the mouse event key mask.
     */
    private int mouseEventKeyMask = 0;
    
    /**
     * true if this manipulator is disposed, false otherwise.
     */
    private boolean disposed = false;
    
    /**
     * The point where the original mouse event occured.
     */
    private Point originalEventPoint = null;
    
    /**
     * The delay (i.e. precision) value for dragging nodes
     */
    private int delay = DELAY_VALUE;
    
    /** The default delay value */
    private static int DELAY_VALUE = 3;

    /**
     * The layout strategy
     */
    private DAGLayoutStrategy layoutStrategy;

    /**
     * newCenter is true while the whole graph is being dragged. startPoint and startNode record
     * one reference node's graph position at mouse down, and mouseUp uses them to shift the
     * centre.
     */
    private boolean newCenter = false;
    private Point2D.Double startPoint;
    private LabelImageNode startNode;

    /**
     * This clone is taken at the first move of a node drag and feeds the undo entry. It stays null
     * for whole-graph drags.
     */
    private AdvancedDAG oldGraph = null;
    private UndoRedoHandler undoRedoHandler = null;

    /**
     * Create a new manipulator with the specified data.
     */
    public DraggingHandler(CursorLens theDraggingLens, AdvancedDAG graph, DAGLayoutStrategy strategy, UndoRedoHandler handler) {
        // With SWT.SHIFT as the key mask, a drag starts only while Shift is held.
        this(theDraggingLens, SWT.SHIFT, graph, strategy, handler);
    }
    
    /**
     * Create a manipulator with the specified data.
     */
    public DraggingHandler(
            CursorLens theCursorLens,
            int theMouseEventKeyMask,
            AdvancedDAG graph, DAGLayoutStrategy strategy, UndoRedoHandler handler) {
        super();
        this.cursorLens = theCursorLens;
        this.graph = graph;
        this.layoutStrategy = strategy;
        this.mouseEventKeyMask = theMouseEventKeyMask;
        this.undoRedoHandler = handler;
    }
    
    /**
     * Get the name of the manipulator, which is used for lookup.
     *
     * @return the name used for lookup
     */
    public String getName() {
        return NAME;
    }
    
    /**
     * Initiates dragging (moving of vertices) when the mouse is pressed.
     */
    public void mouseDown(MouseEvent e) {
        // This is cleared on every press, so a snapshot left from an earlier press is never
        // recorded.
        oldGraph = null;
        // A drag needs an enabled pane, the lens in move mode, the left button and the key mask.
        if (!m_graphPane.isEnabled() || !cursorLens.isMoveGraph()
                || (e.button != 1) || !isStartDraggingEvent(e)) {
            return;
        }
        
        Point p = new Point(e.x, e.y);
        LabelImageNode node = (LabelImageNode) m_graphPane.getNodeAtPoint(p);

        if (node == null && e.button == 1) { // empty space: drag the whole graph
            List<LabelImageNode> allNodes = graph.getNodes();
            if (allNodes.isEmpty()) {return;}
            // The whole graph follows every one-unit move, while node drags ignore moves under
            // DELAY_VALUE (3).
            delay = 1; // lowest delay value
            originalEventPoint = p;
            // original is not set here. mouseMove relies on it being null to move by the pointer's
            // own delta.
            newCenter = true;
            executeDown(allNodes.iterator());   
        }
        else if (node != null && (e.button == 1)) {
            delay = DELAY_VALUE;
            original = node;
            newCenter = false;
            // Pressing a node drags it together with every root node, because getSelectedNodes
            // returns the roots. The set keeps a root node from being added twice.
            Set<LabelImageNode> selected = getSelectedNodes();
            selected.add(node);
            executeDown(selected.iterator());
        }
    }

    /**
     * Marks each node as dragged, stores its current screen point and gives it a zero grab offset.
     */
    private void executeDown(Iterator<LabelImageNode> ite) {

        if (ite == null) {return;}
        while (ite.hasNext()) {
            LabelImageNode currentNode = ite.next();
            Point currentNodeScreenPoint =
                m_graphPane.getScreenPointForNode(currentNode);
            
            draggedNodes.add(currentNode);
            lastPositions.put(currentNode, currentNodeScreenPoint);
            grabPoints.put(currentNode, new Point(0,0));
            // In a whole-graph drag the last node returned is the reference node. Any node would
            // do, because all of them move by the same offset.
            if (newCenter && !ite.hasNext()) {
                startPoint = new Point2D.Double(currentNode.getX(), currentNode.getY());
                startNode = currentNode;
            }
        }
        
        cursorLens.setCursor(CursorLens.hand);
        
    }
    
    /**
     * Stop dragging on mouse exit.
     */
    public void mouseExit(MouseEvent e) {
        // Leaving the pane ends the drag just like releasing the button.
        mouseUp(e);
    }
    
    /**
     * Stop dragging when the mouse button used for dragging is released.
     */
    public void mouseUp(MouseEvent e) {
        // This is read before original is cleared below.
        boolean movingNodes = original != null;
        
        if (!draggedNodes.isEmpty()) {

            Iterator<LabelImageNode> ite = draggedNodes.iterator();
            while (ite.hasNext()) {
                LabelImageNode current = ite.next();
                Point currentPoint = m_graphPane.getScreenPointForNode(current);
                // With stillMoving false the delay threshold is skipped, so every node settles
                // exactly at its current screen point.
                moveDraggedNode(currentPoint, false, current);
            }
            
            cursorLens.setCursor(null);
            
            grabPoints.clear();
            draggedNodes.clear();
            lastPositions.clear();
            oldFixedStates.clear();
            original = null;
            // The centre moves by startNode's graph displacement, e.g. from (100,50) to (130,40)
            // gives (30,-10).
            if (newCenter) {
                // the whole graph was dragged: shift the centre accordingly
                layoutStrategy.adjustCenter(new Point2D.Double(
                        startNode.getX()-startPoint.getX(),
                        startNode.getY()-startPoint.getY()));
            }
            startPoint = null;
            startNode = null;
        }

        // An undo entry is made only for node drags that actually moved, since oldGraph is set on
        // the first mouseMove of a node drag.
        if (movingNodes && oldGraph != null) {
            graph.notifyLayoutUpdated();
            undoRedoHandler.setMoveOperation(
                    oldGraph,
                    layoutStrategy.getLayoutData(),
                    layoutStrategy.getCentrePoint(),
                    layoutStrategy.getOrientation());
            oldGraph = null;
        }
    }
    
    /**
     * Move a single vertex or all selected vertices if this vertex
     * is selected. Dragging stops when the pointer leaves the view.
     */
    public void mouseMove(MouseEvent e) {
        
        if (!draggedNodes.isEmpty()) {

            // The snapshot is taken before the first movement, so undo restores the positions from
            // before the drag.
            if (!newCenter && oldGraph == null) {
                oldGraph = graph.clone();
            }

            // only while the mouse pointer stays inside the view
            Point size = ((JGraphPane) e.getSource()).getSize();
            // Once the pointer is outside the pane bounds, the drag ends through mouseUp.
            if (!(e.x < 0 || e.x > size.x || e.y < 0 || e.y > size.y) ) {
            
                Point originalPoint = null;
                if (original == null) { // whole graph to move
                    // The delta is the pointer movement since the last event, and the stored point
                    // is then advanced. From (10,10) to (15,12), every node shifts by (+5,+2).
                    originalPoint = new Point(originalEventPoint.x, originalEventPoint.y);
                    originalEventPoint.x = e.x;
                    originalEventPoint.y = e.y;
                }
                else {
                    // The delta is the gap between the grabbed node and the pointer. The grabbed
                    // node jumps to the pointer and the other nodes keep their relative offsets.
                    originalPoint = m_graphPane.getScreenPointForNode(original);
                }

                int deltaX = originalPoint.x - e.x;
                int deltaY = originalPoint.y - e.y;
                    
                Iterator<LabelImageNode> ite = draggedNodes.iterator();
                while (ite.hasNext()) {
                    LabelImageNode current = ite.next();
                    Point currentPoint = m_graphPane.getScreenPointForNode(current);
                    autoscroll(e);
                    moveDraggedNode(new Point(currentPoint.x - deltaX, currentPoint.y - deltaY), true, current);
                }
                
            
            }
            else {
                mouseUp(e);
            }
        }
    }
    
    /**
     * Return true if the user is using the mouse event key mask to start
     * a drag operation.  Always true if the key mask is 0 (not configured).
     */
    protected boolean isStartDraggingEvent(MouseEvent e) {
        // A mask of 0 accepts any press. Otherwise any one bit of the mask held in stateMask is
        // enough.
        if (mouseEventKeyMask == 0) {
            return true;
        }
        if ((e.stateMask & mouseEventKeyMask) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Move the currently dragged node to the specified point.
     */
    protected void moveDraggedNode(Point point, boolean stillMoving, LabelImageNode current) {

        // If the screen point has not changed since the last applied move, nothing is done.
        if (!point.equals(lastPositions.get(current))) {
            
            // This keeps the unshifted screen point, because point is changed in place just below.
            Point tempLastPoint = new Point(point.x, point.y);

            point.x -= grabPoints.get(current).x;
            point.y -= grabPoints.get(current).y;
            Point2D graphPoint = new Point2D.Double();
            
            m_graphPane.screenToGraphPoint(point, graphPoint);
            
            // Absolute distances in graph coordinates are what get compared with delay.
            double deltax = graphPoint.getX() - current.getX();
            if (deltax < 0) {
                deltax = deltax * -1;
            }
            
            double deltay = graphPoint.getY() - current.getY();
            if (deltay < 0) {
                deltay = deltay * -1;
            }
            
            // While moving, a step under delay on both axes is ignored, and lastPositions keeps
            // the previously applied point.
            if ((deltax >= delay || deltay >= delay || !stillMoving)) {

                lastPositions.put(current, tempLastPoint);
                
                current.setLocation(graphPoint.getX(), graphPoint.getY());
                
            }
        }
    }
    
    /**
     * Shut down the manipulator.
     * No methods can be called on a disposed manipulator.
     */
    public void dispose() {
        // Only a flag is set here; no resource is released.
        disposed = true;
    }
    
    /**
     * Return true if this manipulator has been disposed, false otherwise.
     * @return true if this manipulator has been disposed, false otherwise
     */
    public boolean isDisposed() {
        return disposed;
    }
    
    /**
     * Collects the root nodes of the graph.
     *
     * @return the set made of the root nodes
     */
    private Set<LabelImageNode> getSelectedNodes() {
        
        Set<LabelImageNode> result = new HashSet<LabelImageNode>();
        Iterator<LabelImageNode> ite = graph.getNodes().iterator();
        while (ite.hasNext()) {
            LabelImageNode current = ite.next();
            if (current.isRoot()) {
                result.add(current);
            }
        }
        
        return result;
    }
}
