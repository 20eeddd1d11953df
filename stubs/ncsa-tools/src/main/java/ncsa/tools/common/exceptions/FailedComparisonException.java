/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.exceptions), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.exceptions;

/**
 * Thrown when a match statement can not compare a value with its own.
 */
public class FailedComparisonException extends Exception {

	private static final long serialVersionUID = 1L;

	public FailedComparisonException(String message) {
		super(message);
	}

	public FailedComparisonException(String message, Throwable cause) {
		super(message, cause);
	}

	public FailedComparisonException(Throwable cause) {
		super(cause);
	}
}
