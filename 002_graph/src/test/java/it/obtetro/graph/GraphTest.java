/*
 * Exercises Graph and NamedGraph through their public methods. In Graph, adding the same vertex
 * again returns false, and parallel edges are both kept, each listing its end vertex.
 * getEndVertexes throws NoVertexException for a vertex with no outgoing edge, and addEdge throws
 * it for a vertex never added. In NamedGraph, vertices are unique by name, and renaming keeps the
 * same object while updating its name. Renaming onto a taken name throws VertexNameException, and
 * an unknown name throws NoVertexException.
 */
package it.obtetro.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.obtetro.graph.exceptions.NoVertexException;
import it.obtetro.graph.exceptions.VertexNameException;

import java.util.List;

import org.junit.jupiter.api.Test;

class GraphTest {

	@Test
	void addsVerticesAndEdgesAndReadsThemBack() throws Exception {
		Graph g = new Graph();
		Vertex a = new Vertex(), b = new Vertex();
		assertTrue(g.addVertex(a));
		assertFalse(g.addVertex(a));
		g.addVertex(b);
		g.addEdge(a, b);
		g.addEdge(a, b);

		// Two edges a to b give b twice, one entry per edge.
		assertEquals(List.of(b, b), g.getEndVertexes(a));
		assertEquals(2, g.getEdges().size());
		assertSame(a, g.getEdges().get(0).getBegin());
		assertSame(b, g.getEdges().get(0).getEnd());
		// b is in the graph but has no outgoing edge, and that case still throws.
		assertThrows(NoVertexException.class, () -> g.getEndVertexes(b));
		assertThrows(NoVertexException.class, () -> g.addEdge(a, new Vertex()));
	}

	@Test
	void namedVerticesAreLookedUpRenamedAndJoined() throws Exception {
		NamedGraph g = new NamedGraph();
		NamedVertex root = new NamedVertex("root");
		NamedVertex leaf = new NamedVertex("leaf");
		assertTrue(g.addVertex(root));
		assertTrue(g.addVertex(leaf));
		// A different object with a name already in is refused.
		assertFalse(g.addVertex(new NamedVertex("root")));
		assertEquals(2, g.getVertexes().size());

		g.addEdge(leaf, root);
		NamedEdge edge = g.getNamedEdges().get(0);
		assertSame(leaf, edge.getNamedBegin());
		assertSame(root, edge.getNamedEnd());

		g.setNewName("root", "top");
		assertSame(root, g.getVertexByName("top"));
		assertEquals("top", root.getName());
		assertFalse(g.containVertex("root"));
		// top cannot be renamed to leaf because leaf is taken.
		assertThrows(VertexNameException.class, () -> g.setNewName("top", "leaf"));
		assertThrows(NoVertexException.class, () -> g.setNewName("root", "other"));
		assertThrows(NoVertexException.class, () -> g.getVertexByName("root"));
	}
}
