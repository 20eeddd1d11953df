/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.eclipse.descriptors), which no
 * registry serves. Written from its callers in this project.
 */
package ncsa.tools.common.eclipse.descriptors.exceptions;

/**
 * Thrown when no extension answers a descriptor lookup, or when its class can not be created.
 */
public class UnknownExtensionException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownExtensionException(String message) {
		super(message);
	}

	public UnknownExtensionException(String message, Throwable cause) {
		super(message, cause);
	}
}
