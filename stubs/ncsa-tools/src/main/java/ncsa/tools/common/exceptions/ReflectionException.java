/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.exceptions), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.exceptions;

/**
 * Thrown when a class can not be reached or instantiated by reflection.
 */
public class ReflectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReflectionException(String message) {
		super(message);
	}

	public ReflectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReflectionException(Throwable cause) {
		super(cause);
	}
}
