package it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.Sorter;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.solralio.AdvancedDAG;
import net.sourceforge.solralio.Node;

import org.neontoolkit.ontovisualize.nodes.LabelImageNode;

/**
 * The layered layout that leaves the drawing alone: nodes that already have a position keep it
 * and only the new ones are placed, level by level, next to the shown nodes they are linked to
 * (one level gap below their parents or above their children, siblings side by side on free
 * places), or where the layered drawing puts them when no linked node is shown. The whole graph
 * is laid out anew only on a first visualization or re-layout, or when no node has a position.
 * After an undo/redo the nodes first go back to the positions the graph binds for them.
 */
public class LazyDAGLayoutStrategy extends DAGLayoutStrategy {

	public LazyDAGLayoutStrategy(AdvancedDAG graph, Sorter<Node> sorter) {
		super(graph, sorter);
	}

	/**
	 * Reads orientation, centre point and gaps from the layout part of a snapshot file.
	 */
	public LazyDAGLayoutStrategy(File snapshot, AdvancedDAG graph, Sorter<Node> sorter) {
		super(snapshot, graph, sorter);
	}

	@Override
	protected void place() {
		// Positions come back before the fresh nodes are placed, so new nodes are put next to the
		// restored ones.
		if (backForth) {
			restore();
		}
		List<Node> fresh = new ArrayList<Node>();
		for (Object o : graph.getNodes()) {
			if (!isPlaced((Node) o)) fresh.add((Node) o);
		}
		// A full layout when asked for one, or when no node has a position yet (an empty graph
		// included).
		if (firstVisualization || fresh.size() == graph.getNodes().size()) {
			super.place();
			return;
		}
		// Nothing new: every node keeps its place.
		if (fresh.isEmpty()) return;

		// Used only for new nodes with no shown parent or child.
		Map<Node, Point2D.Double> targets = computeTargets();
		Map<Node, Point2D> shown = new HashMap<Node, Point2D>();
		for (Object o : graph.getNodes()) {
			Node node = (Node) o;
			if (!fresh.contains(node)) shown.put(node, new Point2D.Double(node.getX(), node.getY()));
		}
		// top level first, so the new children of new nodes find their parents placed
		for (int level : graph.getLevels()) {
			List<Node> row = new ArrayList<Node>();
			for (Node node : graph.getNodeByLevel(level)) {
				if (fresh.contains(node)) row.add(node);
			}
			// Anchors are compared by value, so new siblings under the same parents form one
			// group. Groups stay in the sorter's order.
			Map<Point2D.Double, List<Node>> siblings = new LinkedHashMap<Point2D.Double, List<Node>>();
			for (Node node : sorter.sort(row)) {
				Point2D.Double anchor = anchor(node, shown, targets);
				if (!siblings.containsKey(anchor)) siblings.put(anchor, new ArrayList<Node>());
				siblings.get(anchor).add(node);
			}
			for (Point2D.Double anchor : siblings.keySet()) {
				spread(siblings.get(anchor), anchor, shown);
			}
		}
	}

	/**
	 * Puts every node back where the graph binds it, or else where the layout data has it.
	 */
	private void restore() {
		for (Object o : graph.getNodes()) {
			Node node = (Node) o;
			// A node neither bound nor in the layout data stays where it is.
			Point2D p = graph.isInBinding(node) ? graph.getBoundPoint((LabelImageNode) node) : positions.get(node);
			if (p != null) node.setLocation(p.getX(), p.getY());
		}
	}

	/**
	 * One level gap below the lowest shown parent, in the middle of the shown parents; else one
	 * level gap above the highest shown child, in the middle of them; else the node's place in the
	 * layered drawing.
	 */
	private Point2D.Double anchor(Node node, Map<Node, Point2D> shown, Map<Node, Point2D.Double> targets) {
		// The maximum starts at negative infinity, so any shown parent sets it.
		double along = Double.NEGATIVE_INFINITY;
		double across = 0d;
		int count = 0;
		for (Node parent : graph.getParentsAsNodes(node)) {
			if (shown.containsKey(parent)) {
				along = Math.max(along, main(shown.get(parent)));
				across += cross(shown.get(parent));
				count++;
			}
		}
		// Vertically, with a gap of 80 and parents at (0,100) and (300,180), the node goes to
		// (150,260).
		if (count > 0) return point(along + mainGap(), across / count);
		along = Double.POSITIVE_INFINITY;
		for (Node child : graph.getChildrenAsNodes(node)) {
			if (shown.containsKey(child)) {
				along = Math.min(along, main(shown.get(child)));
				// The across sum and the count are still 0 here, because the parent branch returns
				// whenever count is above 0.
				across += cross(shown.get(child));
				count++;
			}
		}
		if (count > 0) return point(along - mainGap(), across / count);
		return targets.get(node);
	}

	/**
	 * Places the siblings side by side on the free places nearest to the anchor, one sibling gap
	 * apart (centred on the anchor when those are free), in the sorter's order.
	 */
	private void spread(List<Node> nodes, Point2D.Double anchor, Map<Node, Point2D> shown) {
		// an even number of siblings sits half a gap off the anchor on either side
		double half = (nodes.size() % 2 == 0) ? 0.5d : 0d;
		List<Double> free = new ArrayList<Double>();
		for (int j = 0; free.size() < nodes.size(); j++) {
			// Offsets run 0, +1, -1, +2, -2 and so on, in gaps. With two siblings, half shifts
			// them to -0.5 and +0.5 first.
			double across = cross(anchor) + (((j % 2 == 1) ? (j + 1) / 2 : -(j / 2)) - half) * crossGap();
			if (isFree(main(anchor), across, shown)) free.add(across);
		}
		// Sorted, so the siblings keep the sorter's order from left to right (or top to bottom).
		Collections.sort(free);
		for (int i = 0; i < nodes.size(); i++) {
			Point2D.Double p = point(main(anchor), free.get(i));
			nodes.get(i).setLocation(p.getX(), p.getY());
			// Placed siblings count as shown, so later groups and levels avoid their places.
			shown.put(nodes.get(i), p);
		}
	}

	private boolean isFree(double along, double across, Map<Node, Point2D> shown) {
		for (Point2D p : shown.values()) {
			// A place is taken when a shown node lies within half a gap of it on both axes.
			if (Math.abs(main(p) - along) < mainGap() / 2 && Math.abs(cross(p) - across) < crossGap() / 2) {
				return false;
			}
		}
		return true;
	}
}
