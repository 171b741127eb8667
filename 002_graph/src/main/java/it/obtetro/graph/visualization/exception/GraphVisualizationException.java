/*
 * Checked exception type offering the usual constructors: none, cause only, message only, or
 * message and cause.
 */
package it.obtetro.graph.visualization.exception;

public class GraphVisualizationException extends Exception {

	public GraphVisualizationException() {
		super();
	}

	public GraphVisualizationException(Throwable t) {
		super(t);
	}

	public GraphVisualizationException(String m) {
		super(m);
	}

	public GraphVisualizationException(String m, Throwable t) {
		super(m, t);
	}
}
