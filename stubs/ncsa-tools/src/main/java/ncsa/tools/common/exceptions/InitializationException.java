/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.exceptions), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.exceptions;

/**
 * Thrown when an object can not be initialized.
 */
public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public InitializationException(Throwable cause) {
		super(cause);
	}
}
