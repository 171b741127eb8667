/*
 * Query-only view of a graph: membership, vertex and edge listing, and the end vertexes reached
 * from a given vertex.
 */
package it.obtetro.graph;

import it.obtetro.graph.exceptions.NoVertexException;

import java.util.List;

public interface IReadOnlyGraph {
	
	public boolean containVertex(Vertex v);
	public List<Vertex> getVertexes();
	public List<Edge> getEdges();
	public List<Vertex> getEndVertexes(Vertex begin) throws NoVertexException;

}
