/*
 * Checked exception thrown by a rename when the new vertex name is already used in the graph.
 */
package it.obtetro.graph.exceptions;

public class VertexNameException extends Exception {
	
	public VertexNameException() {
		super();
	}

	public VertexNameException(Throwable t) {
		super(t);
	}

	public VertexNameException(String m) {
		super(m);
	}

	public VertexNameException(String m, Throwable t) {
		super(m, t);
	}

}
