/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.exceptions), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.exceptions;

/**
 * Thrown when an object can not be read back from its XML form.
 */
public class DeserializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeserializationException(String message) {
		super(message);
	}

	public DeserializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeserializationException(Throwable cause) {
		super(cause);
	}
}
