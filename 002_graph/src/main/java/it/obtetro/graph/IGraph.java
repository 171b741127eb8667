/*
 * Mutable graph contract that adds vertex and edge insertion to the read-only queries.
 */
package it.obtetro.graph;

import it.obtetro.graph.exceptions.NoVertexException;

public interface IGraph extends IReadOnlyGraph {
	
	public boolean addVertex(Vertex v);
	public void addEdge(Vertex begin, Vertex end) throws NoVertexException;

}
