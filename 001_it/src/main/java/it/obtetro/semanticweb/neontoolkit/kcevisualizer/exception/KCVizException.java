package it.obtetro.semanticweb.neontoolkit.kcevisualizer.exception;

/**
 * Raised when the plug-in cannot complete an operation, such as storing a snapshot.
 */
public class KCVizException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause, so the error behind the failed operation stays reachable.
	 */
	public KCVizException(String message, Throwable cause) {
		super(message, cause);
	}
}
