/*
 * Checked exception thrown when a requested vertex, or its outgoing edges, is absent from a graph.
 */
package it.obtetro.graph.exceptions;

public class NoVertexException extends Exception {
	
	public NoVertexException() {
		super();
	}

	public NoVertexException(Throwable t) {
		super(t);
	}

	public NoVertexException(String m) {
		super(m);
	}

	public NoVertexException(String m, Throwable t) {
		super(m, t);
	}

}
