/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.exceptions), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.exceptions;

/**
 * Thrown when a file can not be written.
 */
public class FileWriteException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileWriteException(String message) {
		super(message);
	}

	public FileWriteException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileWriteException(Throwable cause) {
		super(cause);
	}
}
