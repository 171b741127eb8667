/*
 * Manual check: adds one fresh vertex to an empty graph, prints ok if it is accepted, then prints
 * each stored vertex with its default toString.
 */
package it.obtetro.graph.test;

import it.obtetro.graph.Graph;
import it.obtetro.graph.Vertex;

import java.util.Iterator;

public class TestGraph {
	public static void main(String args[]) {
		Graph g = new Graph();
		
		if (g.addVertex(new Vertex())) {
			System.out.println("ok");
		} else {
			System.out.println("what?");
		}
		
		Iterator<Vertex> ite = g.getVertexes().iterator();
		while (ite.hasNext()) {
			System.out.println("Object: " + ite.next().toString());
		}
	}
}
