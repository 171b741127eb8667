/*
 * Stand-in for the graph visualizer's graph pane: an SWT canvas that draws a graph with the
 * painters registered on it, shows its lenses and hands its mouse events to its manipulators.
 */
package net.sourceforge.solralio.pane;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.sourceforge.solralio.DefaultGraph;
import net.sourceforge.solralio.Edge;
import net.sourceforge.solralio.GraphListener;
import net.sourceforge.solralio.Node;
import net.sourceforge.solralio.lens.LensSet;
import net.sourceforge.solralio.manipulator.AbstractManipulator;
import net.sourceforge.solralio.painters.EdgePainter;
import net.sourceforge.solralio.painters.NodePainter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.neontoolkit.solralio.nodes.DefaultImageNode;

/**
 * An SWT canvas that draws a graph. Graph coordinates map one to one onto pane pixels, with the
 * graph origin at the middle of the pane: a node is drawn at its rounded getX/getY plus half the
 * pane's size. The pane neither scrolls nor zooms; moving the graph means moving its nodes.
 * 
 * Each paint draws every edge with the default edge painter (a plain line when there is none),
 * then every node with the painter registered for the nearest class of the node that has one
 * (a small dot when there is none), then the lenses. The pane redraws when its graph reports a
 * change of contents or layout.
 */
public class JGraphPane extends Canvas {

	/**
	 * Half the side of the box around a node's point that counts as the node, when the node has no
	 * bigger image.
	 */
	private static final int HIT_MARGIN = 8;

	private DefaultGraph graph;
	@SuppressWarnings("rawtypes")
	private Map<Class, NodePainter> nodePainters = new HashMap<Class, NodePainter>();
	private EdgePainter defaultEdgePainter = null;
	private LensSet lens = null;
	private List<AbstractManipulator> manipulators = new ArrayList<AbstractManipulator>();
	private boolean antialias = false;

	public JGraphPane(Composite parent, DefaultGraph graph) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.graph = graph;
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(e -> paint(e));

		final GraphListener graphListener = new GraphListener() {
			public void graphContentsChanged(DefaultGraph g) {
				redrawLater();
			}

			public void graphLayoutUpdated(DefaultGraph g) {
				redrawLater();
			}
		};
		graph.addGraphListener(graphListener);
		addDisposeListener(e -> this.graph.removeGraphListener(graphListener));

		addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				toManipulators(AbstractManipulator::mouseDown, e);
			}

			public void mouseUp(MouseEvent e) {
				toManipulators(AbstractManipulator::mouseUp, e);
			}
		});
		addMouseMoveListener(e -> toManipulators(AbstractManipulator::mouseMove, e));
		addMouseTrackListener(new MouseTrackListener() {
			public void mouseEnter(MouseEvent e) {
			}

			public void mouseExit(MouseEvent e) {
				toManipulators(AbstractManipulator::mouseExit, e);
			}

			public void mouseHover(MouseEvent e) {
				toManipulators(AbstractManipulator::mouseHover, e);
			}
		});
	}

	/**
	 * Hands the event to each manipulator, in the order they were added.
	 */
	private void toManipulators(BiConsumer<AbstractManipulator, MouseEvent> callback, MouseEvent e) {
		for (AbstractManipulator m : new ArrayList<AbstractManipulator>(manipulators)) {
			callback.accept(m, e);
		}
	}

	public DefaultGraph getGraph() {
		return graph;
	}

	/**
	 * Registers the painter for nodes of the class and of its subclasses that have none of their
	 * own, replacing any painter registered for that same class.
	 */
	@SuppressWarnings("rawtypes")
	public void setNodePainter(Class nodeClass, NodePainter painter) {
		nodePainters.put(nodeClass, painter);
		redraw();
	}

	public void setDefaultEdgePainter(EdgePainter painter) {
		this.defaultEdgePainter = painter;
		redraw();
	}

	/**
	 * Replaces the lenses shown over the graph.
	 */
	public void setLens(LensSet lens) {
		this.lens = lens;
		lens.setGraphPane(this);
		redraw();
	}

	/**
	 * Mouse events go to the manipulators in the order they were added.
	 */
	public void addManipulator(AbstractManipulator manipulator) {
		manipulator.setGraphPane(this);
		manipulators.add(manipulator);
	}

	public void setAntialias(boolean antialias) {
		this.antialias = antialias;
		redraw();
	}

	/**
	 * The pane point of the node: its graph position, rounded, from the middle of the pane. A node
	 * equal to one of the graph's stands where the graph's one is.
	 */
	public Point getScreenPointForNode(Node node) {
		int index = graph.getNodes().indexOf(node);
		node = (index < 0) ? node : (Node) graph.getNodes().get(index);
		Point size = getSize();
		return new Point((int) Math.round(node.getX()) + size.x / 2, (int) Math.round(node.getY()) + size.y / 2);
	}

	/**
	 * Sets graphPoint to the graph position of the pane point.
	 */
	public void screenToGraphPoint(Point screenPoint, Point2D graphPoint) {
		Point size = getSize();
		graphPoint.setLocation(screenPoint.x - size.x / 2, screenPoint.y - size.y / 2);
	}

	/**
	 * The topmost node (the last one painted) whose box holds the point, or null. A node's box
	 * starts HIT_MARGIN above and left of its point and spans its image (at least 2 * HIT_MARGIN
	 * square) and, to the right, its label in the pane's font.
	 */
	public Node getNodeAtPoint(Point point) {
		GC gc = new GC(this);
		try {
			List<?> nodes = graph.getNodes();
			for (int i = nodes.size() - 1; i >= 0; i--) {
				Node node = (Node) nodes.get(i);
				Point p = getScreenPointForNode(node);
				int width = 2 * HIT_MARGIN;
				int height = 2 * HIT_MARGIN;
				if (node instanceof DefaultImageNode && ((DefaultImageNode) node).getImage() != null) {
					Rectangle bounds = ((DefaultImageNode) node).getImage().getBounds();
					width = Math.max(width, bounds.width);
					height = Math.max(height, bounds.height);
				}
				if (node instanceof LabelImageNode) {
					width += gc.textExtent(((LabelImageNode) node).getLabel()).x;
				}
				if (new Rectangle(p.x - HIT_MARGIN, p.y - HIT_MARGIN, width, height).contains(point)) {
					return node;
				}
			}
		} finally {
			gc.dispose();
		}
		return null;
	}

	/**
	 * Graph notifications may come from any thread; the redraw runs on the pane's display.
	 */
	private void redrawLater() {
		getDisplay().asyncExec(() -> {
			if (!isDisposed()) {
				redraw();
			}
		});
	}

	private void paint(PaintEvent e) {
		GC gc = e.gc;
		gc.setAntialias(antialias ? SWT.ON : SWT.OFF);
		gc.setTextAntialias(antialias ? SWT.ON : SWT.OFF);
		int fontSize = gc.getFont().getFontData()[0].getHeight();
		for (Object o : graph.getEdges()) {
			Edge edge = (Edge) o;
			if (defaultEdgePainter != null) {
				defaultEdgePainter.paintEdge(this, gc, edge);
			} else {
				Point from = getScreenPointForNode(edge.getFrom());
				Point to = getScreenPointForNode(edge.getTo());
				gc.drawLine(from.x, from.y, to.x, to.y);
			}
		}
		for (Object o : graph.getNodes()) {
			Node node = (Node) o;
			NodePainter painter = getNodePainter(node.getClass());
			if (painter != null) {
				painter.paintNode(this, gc, node, fontSize);
			} else {
				Point p = getScreenPointForNode(node);
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
				gc.fillOval(p.x - 4, p.y - 4, 8, 8);
			}
		}
		if (lens != null) {
			lens.paint(this, gc);
		}
	}

	/**
	 * The painter of the class or of its nearest superclass that has one.
	 */
	@SuppressWarnings("rawtypes")
	private NodePainter getNodePainter(Class nodeClass) {
		for (Class c = nodeClass; c != null; c = c.getSuperclass()) {
			NodePainter painter = nodePainters.get(c);
			if (painter != null) {
				return painter;
			}
		}
		return null;
	}
}
