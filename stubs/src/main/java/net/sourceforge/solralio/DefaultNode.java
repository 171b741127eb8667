/*
 * Stand-in for the graph visualizer's default node: keeps the position, the fixed flag and the
 * outgoing edges it is told of.
 */
package net.sourceforge.solralio;

import java.util.ArrayList;
import java.util.List;

/**
 * A node at (0, 0), not fixed, without edges, until told otherwise.
 */
public class DefaultNode implements Node {

	private double x = 0;
	private double y = 0;
	private boolean fixed = false;
	private List<Edge> edgesFrom = new ArrayList<Edge>();

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * The edges whose source is this node, as reported by notifyEdgeAdded and notifyEdgeRemoved.
	 */
	@SuppressWarnings("rawtypes")
	public List getEdgesFrom() {
		return edgesFrom;
	}

	/**
	 * Called by the graph for both ends of an added edge; the source node records it once.
	 */
	public void notifyEdgeAdded(Edge edge) {
		if (edge.getFrom() == this && !edgesFrom.contains(edge)) {
			edgesFrom.add(edge);
		}
	}

	/**
	 * Called by the graph for both ends of a removed edge.
	 */
	public void notifyEdgeRemoved(Edge edge) {
		edgesFrom.remove(edge);
	}
}
