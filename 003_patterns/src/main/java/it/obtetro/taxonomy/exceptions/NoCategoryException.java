package it.obtetro.taxonomy.exceptions;

/**
 * Thrown when a requested category is not in the taxonomy.
 */
public class NoCategoryException extends Exception {
	
	/**
	 * Checked, so every caller that looks up a category must declare or catch it.
	 */
	public NoCategoryException() {
		super();
	}

	public NoCategoryException(Throwable t) {
		super(t);
	}

	public NoCategoryException(String m) {
		super(m);
	}

	public NoCategoryException(String m, Throwable t) {
		super(m, t);
	}

}
