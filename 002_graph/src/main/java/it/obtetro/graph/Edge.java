package it.obtetro.graph;

/**
 * Directed edge from a begin vertex to an end vertex.
 */
public class Edge {

	/**
	 * Set only by the constructor; there is no setter.
	 */
	private Vertex begin = null;
	private Vertex end = null;

	public Edge(Vertex begin, Vertex end) {
		this.begin = begin;
		this.end = end;
	}

	public Vertex getBegin() {
		return begin;
	}

	public Vertex getEnd() {
		return end;
	}
}
