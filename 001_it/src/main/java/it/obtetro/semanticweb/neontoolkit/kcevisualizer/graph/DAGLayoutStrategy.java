package it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.Sorter;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sourceforge.solralio.AdvancedDAG;
import net.sourceforge.solralio.Node;
import net.sourceforge.solralio.layout.LayoutStrategy;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Layered layout of an AdvancedDAG: each run places every node level by level (level 0, the nodes
 * without superclasses, first), the nodes of a level ordered by the sorter and then under their
 * parents, one level gap apart along the orientation and one sibling gap apart across it. The
 * whole drawing is anchored so that the centre node keeps its place (or stands on the centre point
 * when it has none yet); without a centre node the middle of the drawing stands on the centre
 * point. Fixed nodes that already have a position are not moved, and neither are, with block-all,
 * all positioned nodes or, with block-old, the positioned nodes that are not involved.
 * The X gap is the horizontal distance and the Y gap the vertical one on screen, whatever the
 * orientation.
 */
public class DAGLayoutStrategy implements LayoutStrategy {

	/**
	 * Vertical: levels go from top to bottom (superclasses above). Horizontal: levels go from left
	 * to right (superclasses on the left).
	 */
	public enum Orientation {Vertical, Horizontal}

	/** Name of the layout element in a snapshot (next to "graph" and the key-concept values). */
	public static final String LAYOUT_ELEMENT = "layout";

	/** No gap shrinks below this, so rescaling never divides by zero. */
	private static final double MIN_GAP = 10d;

	protected AdvancedDAG graph;
	protected Sorter<Node> sorter;

	protected Orientation orientation = Orientation.Vertical;
	protected double xGap = 150d;
	protected double yGap = 80d;
	/** The gaps the current positions were laid out with; a rescale goes from these to the gaps. */
	private double laidXGap = xGap;
	private double laidYGap = yGap;

	protected Node centre = null;
	protected Point2D.Double centrePoint = new Point2D.Double(0d, 0d);

	/** Where the last run left each node: the layout data that undo/redo saves and restores. */
	protected Map<Node, Point2D.Double> positions = new HashMap<Node, Point2D.Double>();

	protected Set<Node> involvedNodes = new HashSet<Node>();
	protected boolean blockOld = false;
	protected boolean blockAll = false;

	/* what the next run is about; each run resets them */
	protected boolean firstVisualization = false;
	protected boolean backForth = false;
	private boolean adjustX = false;
	private boolean adjustY = false;

	public DAGLayoutStrategy(AdvancedDAG graph, Sorter<Node> sorter) {
		this.graph = graph;
		this.sorter = sorter;
	}

	/**
	 * Takes orientation, centre point and gaps from the layout element of a snapshot file; what
	 * cannot be read keeps its default.
	 */
	public DAGLayoutStrategy(File snapshot, AdvancedDAG graph, Sorter<Node> sorter) {
		this(graph, sorter);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A snapshot with a DOCTYPE is refused: the parse then fails and every default stays.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(snapshot);
			NodeList children = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (LAYOUT_ELEMENT.equals(children.item(i).getNodeName())) {
					Element layout = (Element) children.item(i);
					orientation = Orientation.valueOf(layout.getAttribute("orientation"));
					centrePoint = new Point2D.Double(Double.parseDouble(layout.getAttribute("centreX")),
							Double.parseDouble(layout.getAttribute("centreY")));
					setXYGap(Double.parseDouble(layout.getAttribute("xGap")),
							Double.parseDouble(layout.getAttribute("yGap")));
					// Positions restored with this layout were laid out with these gaps, so the
					// first rescale starts from them and does not stretch.
					laidXGap = xGap;
					laidYGap = yGap;
				}
			}
		} catch (ParserConfigurationException e) {
			// unreadable: the defaults stay
		} catch (SAXException e) {
		} catch (IOException e) {
		}
	}

	public AdvancedDAG getGraph() {
		return graph;
	}

	/**
	 * Places the nodes for the case the last notifications announced; after an X/Y adjustment or a
	 * zoom it only stretches the current positions to the new gaps. Then it remembers the
	 * positions as its layout data and binds them in the graph.
	 */
	public synchronized void executeLayout() {
		// A gap change or a zoom only stretches the current positions. Nodes keep their order and
		// level, and nothing is recomputed.
		if (adjustX || adjustY) {
			rescale();
		} else {
			graph.calculateAllMeasures();
			place();
		}
		// Runs on both paths, so the layout data and the graph's binding always match what is
		// drawn.
		remember();
		// Each notification covers one run only: the flags are cleared after every run.
		firstVisualization = false;
		backForth = false;
		adjustX = false;
		adjustY = false;
	}

	/**
	 * Moves every node that may move to its place in the layered drawing.
	 */
	protected void place() {
		Map<Node, Point2D.Double> targets = computeTargets();
		// Nodes that may not move keep their place. They still took a slot in the computed rows,
		// so their row can show a gap beside them.
		for (Node node : targets.keySet()) {
			if (mayMove(node)) {
				Point2D.Double target = targets.get(node);
				node.setLocation(target.getX(), target.getY());
			}
		}
	}

	/**
	 * The layered drawing of the whole graph, anchored on the centre node or the centre point.
	 */
	protected Map<Node, Point2D.Double> computeTargets() {
		final Map<Node, Double> across = new HashMap<Node, Double>();
		Map<Node, Double> along = new HashMap<Node, Double>();
		List<Integer> levels = graph.getLevels();
		// Rows are built in the order getLevels gives. A parent counts in the mean only once its
		// level has been placed. A child whose parents all come later keeps its own slot.
		for (int level : levels) {
			List<Node> row = new ArrayList<Node>();
			for (Node node : graph.getNodeByLevel(level)) {
				// Null entries of a level are skipped and take no slot.
				if (node != null) row.add(node);
			}
			// Collections.sort below is stable, so the sorter's order decides among nodes with the
			// same parent mean.
			row = sorter.sort(row);
			// children go under their parents: stable sort by the mean place of the parents
			final Map<Node, Double> parentsMean = new HashMap<Node, Double>();
			for (int i = 0; i < row.size(); i++) {
				double sum = 0d;
				int count = 0;
				for (Node parent : graph.getParentsAsNodes(row.get(i))) {
					if (across.containsKey(parent)) {
						sum += across.get(parent);
						count++;
					}
				}
				// Without a placed parent the node's own slot stands in, which keeps it near its
				// sorter position.
				parentsMean.put(row.get(i), (count == 0) ? slot(i, row.size()) : sum / count);
			}
			Collections.sort(row, new Comparator<Node>() {
				public int compare(Node n1, Node n2) {
					return parentsMean.get(n1).compareTo(parentsMean.get(n2));
				}
			});
			for (int i = 0; i < row.size(); i++) {
				// The parent means only order the row. The nodes are then spread evenly, so a
				// child is under its parents only as far as that order allows.
				across.put(row.get(i), slot(i, row.size()));
				// Level 2 with a main gap of 80 lies 160 along, before the shift.
				along.put(row.get(i), level * mainGap());
			}
		}

		// anchor: the centre node stays where it is, or stands on the centre point
		double shiftAlong, shiftAcross;
		if (centre != null && across.containsKey(centre)) {
			// A positioned centre node stays where it is drawn now. An unpositioned one is put on
			// the centre point.
			Point2D to = isPlaced(centre) ? new Point2D.Double(centre.getX(), centre.getY()) : centrePoint;
			shiftAlong = main(to) - along.get(centre);
			shiftAcross = cross(to) - across.get(centre);
		} else {
			// The last listed level is taken as the deepest. With levels 0 to 4 and a main gap of
			// 80 the drawing spans 0 to 320, and a shift of 160 puts its middle on the centre
			// point. An empty graph gives no shift.
			int deepest = levels.isEmpty() ? 0 : levels.get(levels.size() - 1);
			shiftAlong = main(centrePoint) - deepest * mainGap() / 2;
			// Every row is already centred on 0 across, so only the centre point's own offset is
			// added.
			shiftAcross = cross(centrePoint);
		}

		Map<Node, Point2D.Double> result = new HashMap<Node, Point2D.Double>();
		for (Node node : across.keySet()) {
			result.put(node, point(along.get(node) + shiftAlong, across.get(node) + shiftAcross));
		}
		return result;
	}

	/** The place across the level of the i-th of count nodes, centred on 0. */
	private double slot(int i, int count) {
		// With 4 nodes and a gap of 150: -225, -75, 75, 225. With 3 nodes: -150, 0, 150.
		return (i - (count - 1) / 2d) * crossGap();
	}

	/**
	 * A node has a position when the graph binds one for it or the last run placed it.
	 */
	protected boolean isPlaced(Node node) {
		return graph.isInBinding(node) || positions.containsKey(node);
	}

	/**
	 * A node without a position may always be placed; one with a position stays when it is fixed,
	 * with block-all, and with block-old unless it is involved.
	 */
	protected boolean mayMove(Node node) {
		if (!isPlaced(node)) return true;
		// This check comes first, so a node without a position is placed even under block-all.
		return !(node.isFixed() || blockAll || (blockOld && !involvedNodes.contains(node)));
	}

	/**
	 * Stretches the distances from the anchor (the centre node, or the centre point) on the
	 * adjusted axes by the ratio of the new gap to the old one.
	 */
	private void rescale() {
		Point2D anchor = centrePoint;
		// A centre node no longer in the graph is ignored, and the centre point is used instead.
		if (centre != null && graph.getNodes().contains(centre)) {
			anchor = new Point2D.Double(centre.getX(), centre.getY());
		}
		// A gap changed from 100 to 200 gives 2: a node 50 right of the anchor moves to 100. The
		// old gaps are never below MIN_GAP.
		double fx = adjustX ? xGap / laidXGap : 1d;
		double fy = adjustY ? yGap / laidYGap : 1d;
		for (Object o : graph.getNodes()) {
			Node node = (Node) o;
			// The blocks and fixed nodes are respected here too, so blocked nodes keep their
			// distances.
			if (mayMove(node)) {
				node.setLocation(anchor.getX() + (node.getX() - anchor.getX()) * fx,
						anchor.getY() + (node.getY() - anchor.getY()) * fy);
			}
		}
	}

	/**
	 * Keeps the current positions as layout data and in the graph's binding.
	 */
	private void remember() {
		// Rebuilt from scratch, so removed nodes drop out of the layout data.
		positions.clear();
		for (Object o : graph.getNodes()) {
			Node node = (Node) o;
			positions.put(node, new Point2D.Double(node.getX(), node.getY()));
		}
		graph.bindCurrentNodes();
		// The next rescale stretches from the gaps the positions now have.
		laidXGap = xGap;
		laidYGap = yGap;
	}

	/* along (the direction of the levels) and across, whatever the orientation */

	protected double mainGap() {
		return (orientation == Orientation.Vertical) ? yGap : xGap;
	}

	protected double crossGap() {
		return (orientation == Orientation.Vertical) ? xGap : yGap;
	}

	protected double main(Point2D p) {
		return (orientation == Orientation.Vertical) ? p.getY() : p.getX();
	}

	protected double cross(Point2D p) {
		return (orientation == Orientation.Vertical) ? p.getX() : p.getY();
	}

	protected Point2D.Double point(double main, double cross) {
		// Vertical: along is y and across is x. Horizontal: the reverse.
		return (orientation == Orientation.Vertical) ? new Point2D.Double(cross, main) : new Point2D.Double(main, cross);
	}

	/* notifications: what the next run is about */

	/** The next run lays out the whole graph anew (a first visualization or a re-layout). */
	public synchronized void setFirstVisualization() {
		firstVisualization = true;
	}

	/** The next run follows an expansion or an addition: positions are the nodes' own. */
	public synchronized void setOperationNotification() {
		backForth = false;
	}

	/** The next run follows a hiding: positions are the nodes' own and nothing is re-spaced. */
	public synchronized void setHideNotification() {
		backForth = false;
	}

	/**
	 * The next run follows an undo/redo (or a restored visualization): the nodes go back to the
	 * positions the graph binds for them, or else to those of the layout data.
	 */
	public synchronized void setBackForthNotification() {
		backForth = true;
	}

	/** The X gap has changed: the horizontal distances are stretched to it at once. */
	public synchronized void setAdjustX() {
		adjustX = true;
		// Runs at once. The lock is reentrant, so the nested synchronized call does not block.
		executeLayout();
	}

	/** The Y gap has changed: the vertical distances are stretched to it at once. */
	public synchronized void setAdjustY() {
		adjustY = true;
		executeLayout();
	}

	/** Both gaps have changed with the zoom: all distances are stretched to them at once. */
	public synchronized void setZoom() {
		adjustX = true;
		adjustY = true;
		executeLayout();
	}

	/** Positioned nodes other than the involved ones are not moved until unset. */
	public synchronized void setBlockOldNode() {
		blockOld = true;
	}

	public synchronized void unsetBlockOldNode() {
		blockOld = false;
	}

	/** No positioned node is moved until unset. */
	public synchronized void setBlockAll() {
		blockAll = true;
	}

	public synchronized void unsetBlockAll() {
		blockAll = false;
	}

	/** The nodes block-old still lets move (the operated node and the selection). */
	public synchronized void setInvolvedNodes(Set<Node> nodes) {
		// Copied, so later changes to the caller's set do not change which nodes may move.
		involvedNodes = new HashSet<Node>(nodes);
	}

	/** The node the drawing is anchored on; null anchors it on the centre point. */
	public synchronized void setCenter(Node node) {
		centre = node;
	}

	/**
	 * Moves the centre point by the given offset: the whole graph was dragged by it, and the
	 * dragged positions become the layout's own.
	 */
	public synchronized void adjustCenter(Point2D offset) {
		centrePoint = new Point2D.Double(centrePoint.getX() + offset.getX(), centrePoint.getY() + offset.getY());
		// Keeps the dragged positions, so an undo or rescale starts from them rather than from the
		// old ones.
		remember();
	}

	public synchronized void setNewXAndY(double x, double y) {
		centrePoint = new Point2D.Double(x, y);
	}

	public synchronized Point2D.Double getCentrePoint() {
		// A copy, so callers cannot move the centre point through it.
		return new Point2D.Double(centrePoint.getX(), centrePoint.getY());
	}

	public synchronized Orientation getOrientation() {
		return orientation;
	}

	public synchronized void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	/** The X gap (x) and the Y gap (y). */
	public synchronized Point2D.Double getXYGap() {
		return new Point2D.Double(xGap, yGap);
	}

	public synchronized void setXYGap(double x, double y) {
		// Values below MIN_GAP, zero and negatives included, become MIN_GAP.
		xGap = Math.max(MIN_GAP, x);
		yGap = Math.max(MIN_GAP, y);
	}

	/** Changes the X gap by the given (signed) step. */
	public synchronized void changeXGap(double step) {
		xGap = Math.max(MIN_GAP, xGap + step);
	}

	/** Changes the Y gap by the given (signed) step. */
	public synchronized void changeYGap(double step) {
		yGap = Math.max(MIN_GAP, yGap + step);
	}

	/**
	 * A copy of where the last run left each node (a map from node to point); give it back to
	 * setLayoutData.
	 */
	public synchronized Object getLayoutData() {
		// The map is copied and the points are shared.
		return new HashMap<Node, Point2D.Double>(positions);
	}

	@SuppressWarnings("unchecked")
	public synchronized void setLayoutData(Object layoutData) {
		// The cast is unchecked: a map of another type fails only when its entries are read.
		positions = new HashMap<Node, Point2D.Double>((Map<Node, Point2D.Double>) layoutData);
	}

	/**
	 * Forgets the positions, the centre node, the involved nodes and the pending notifications;
	 * orientation, gaps, centre point and blocks stay.
	 */
	public synchronized void clear() {
		positions.clear();
		centre = null;
		involvedNodes.clear();
		firstVisualization = false;
		backForth = false;
		adjustX = false;
		adjustY = false;
	}

	/**
	 * The layout part of a snapshot: a "layout" element with orientation, centre point and gaps.
	 */
	public synchronized Document storeLayoutInAnXMLDocument() {
		Document result = null;
		try {
			// A standalone document whose root is the layout element.
			result = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element layout = result.createElement(LAYOUT_ELEMENT);
			result.appendChild(layout);
			layout.setAttribute("orientation", orientation.name());
			layout.setAttribute("centreX", Double.toString(centrePoint.getX()));
			layout.setAttribute("centreY", Double.toString(centrePoint.getY()));
			layout.setAttribute("xGap", Double.toString(xGap));
			layout.setAttribute("yGap", Double.toString(yGap));
		} catch (ParserConfigurationException e) {
		}
		// Null when no document builder could be made.
		return result;
	}
}
