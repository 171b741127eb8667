/*
 * Stores a directed graph as a vertex list plus an adjacency table from each start vertex to its
 * end vertexes. Vertexes must be added before edges: addEdge checks both ends, and getEdges
 * flattens the table into Edge pairs.
 */
package it.obtetro.graph;

import it.obtetro.graph.exceptions.NoVertexException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Graph implements IGraph {

	private ArrayList<Vertex> vertexes = new ArrayList<Vertex>(); // Array with the vertexes (nodes with no name)
	private Hashtable<Vertex, List<Vertex>> edges = new Hashtable<Vertex, List<Vertex>>(); // Hashtable with the edges (a key with more than one value)

	public boolean addVertex(Vertex v) {
		if (containVertex(v)) {
			return false;
		} else {
			vertexes.add(v);
			return true;
		}
	}

	/**
	 * Compares by reference with ==, not equals, so only the very same object counts as present.
	 */
	public boolean containVertex(Vertex v) {
		Iterator<Vertex> ite = vertexes.iterator();

		while (ite.hasNext()) {
			Vertex cur = ite.next();

			if (v == cur) {
				return true;
			}
		}

		return false;
	}

	public void addEdge(Vertex begin, Vertex end) throws NoVertexException {
		if (containVertex(begin) && containVertex(end)) {
			List<Vertex> cur = edges.get(begin);

			if (cur == null) {
				cur = new ArrayList<Vertex>();
			}

			// Duplicates are kept: adding an edge from a to b twice stores b twice in a's list.
			cur.add(end);
			edges.put(begin, cur);
		} else {
			throw new NoVertexException(
					"One of the two vertexes isn't in the graph");
		}
	}

	public List<Vertex> getEndVertexes(Vertex begin) throws NoVertexException {
		// A vertex that is present but has no outgoing edge also has no entry here, so it throws
		// too.
		List<Vertex> cur = edges.get(begin);

		if (cur == null) {
			throw new NoVertexException("The vertex specified doesn't exist");
		} else {
			return cur;
		}
	}

	public List<Vertex> getVertexes() {
		// Returns the internal list itself, so changes made through it alter the graph.
		return vertexes;
	}

	public List<Edge> getEdges() {
		ArrayList<Edge> curEdges = new ArrayList<Edge>();

		Set<Vertex> beginVertexes = edges.keySet();
		Iterator<Vertex> ite = beginVertexes.iterator();
		while (ite.hasNext()) {
			Vertex begin = ite.next();
			List<Vertex> endVertexes = edges.get(begin);

			Iterator<Vertex> iteCur = endVertexes.iterator();
			while (iteCur.hasNext()) {
				curEdges.add(new Edge(begin, iteCur.next()));
			}
		}

		return curEdges;
	}
}
