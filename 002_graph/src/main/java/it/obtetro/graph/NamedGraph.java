/*
 * Extends the graph with unique string names, keeping a name-to-vertex table beside the inherited
 * vertex list. Adding and renaming keep both in step, and the named listings cast the inherited
 * vertexes and edges back to named types.
 */
package it.obtetro.graph;

import it.obtetro.graph.exceptions.NoVertexException;
import it.obtetro.graph.exceptions.VertexNameException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class NamedGraph extends Graph {

	private Hashtable<String, NamedVertex> namedVertexes = new Hashtable<String, NamedVertex>();

	/**
	 * Overloads rather than overrides addVertex(Vertex), so a NamedVertex whose static type is
	 * Vertex goes to the inherited method and skips the name table.
	 */
	public boolean addVertex(NamedVertex v) {
		if (namedVertexes.containsKey(v.getName())) {
			return false;
		} else {
			namedVertexes.put(v.getName(), v);
		}

		super.addVertex(v);
		return true;
	}

	public boolean containVertex(String name) {
		return namedVertexes.containsKey(name);
	}

	public NamedVertex getVertexByName(String name) throws NoVertexException {
		NamedVertex v = namedVertexes.get(name);

		if (v == null) {
			throw new NoVertexException("The vertex specified doesn't exist");
		} else {
			return v;
		}
	}

	/**
	 * Each stored vertex must be a NamedVertex, or this cast throws ClassCastException.
	 */
	public List<NamedVertex> getNamedVertexes() {
		ArrayList<NamedVertex> result = new ArrayList<NamedVertex>();
		List<Vertex> vertexes = super.getVertexes();

		Iterator<Vertex> ite = vertexes.iterator();
		while (ite.hasNext()) {
			Vertex cur = ite.next();
			result.add((NamedVertex) cur);
		}

		return result;
	}

	public List<NamedEdge> getNamedEdges() {
		ArrayList<NamedEdge> result = new ArrayList<NamedEdge>();
		List<Edge> edges = super.getEdges();

		Iterator<Edge> ite = edges.iterator();
		while (ite.hasNext()) {
			Edge cur = ite.next();
			result.add(new NamedEdge((NamedVertex) cur.getBegin(), (NamedVertex) cur.getEnd()));
		}

		return result;
	}

	public void setNewName(String oldName, String newName)
			throws NoVertexException, VertexNameException {
		NamedVertex old = getVertexByName(oldName);

		// Renaming a vertex to its current name also fails here, since that name is already
		// present.
		if (containVertex(newName)) {
			throw new VertexNameException("The '" + newName
					+ "' vertex is in the graph yet");
		} else {
			// The table is keyed by name, so the old key is removed and the vertex reinserted
			// under the new one; renaming a to b leaves only b.
			namedVertexes.remove(oldName);
			old.setName(newName);
			namedVertexes.put(newName, old);
		}
	}

}
