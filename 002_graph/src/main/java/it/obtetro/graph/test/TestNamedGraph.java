/*
 * Manual check of NamedGraph: adds a vertex named root and prints ok if it is accepted. It then
 * lists the vertexes twice, by name through getNamedVertexes and through the inherited
 * getVertexes, showing that both views hold the same vertex.
 */
package it.obtetro.graph.test;

import it.obtetro.graph.NamedGraph;
import it.obtetro.graph.NamedVertex;
import it.obtetro.graph.Vertex;

import java.util.Iterator;

public class TestNamedGraph {
	public static void main(String args[]) {
		NamedGraph g = new NamedGraph();
		
		if (g.addVertex(new NamedVertex("root"))) {
			System.out.println("ok");
		} else {
			System.out.println("what?");
		}
		
		Iterator<NamedVertex> ite = g.getNamedVertexes().iterator();
		while (ite.hasNext()) {
			System.out.println("Object: " + ite.next().getName());
		}
		
		Iterator<Vertex> iteNew = g.getVertexes().iterator();
		while (iteNew.hasNext()) {
			System.out.println("Object: " + iteNew.next().toString());
		}
	}
}
