/*
 * Stand-in for the NeOn Toolkit's NeOnCoreException: the checked exception the OWL model's
 * calls throw when the model cannot answer.
 */
package org.neontoolkit.core.exception;

/**
 * Thrown by the stand-in OWL model when an ontology cannot be found or loaded.
 */
public class NeOnCoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public NeOnCoreException(String message) {
		super(message);
	}

	public NeOnCoreException(Throwable cause) {
		super(cause);
	}
}
