/*
 * Stand-in for the graph visualizer's edge: a link from one node to another.
 */
package net.sourceforge.solralio;

/**
 * A directed edge of a DefaultGraph.
 */
public class Edge {

	private Node from;
	private Node to;

	public Edge(Node from, Node to) {
		this.from = from;
		this.to = to;
	}

	public Node getFrom() {
		return from;
	}

	public Node getTo() {
		return to;
	}
}
