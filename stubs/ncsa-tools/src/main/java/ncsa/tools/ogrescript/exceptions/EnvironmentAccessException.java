/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.exceptions;

/**
 * A variable of a script environment could not be read or written: it is undefined, or it exists where it may not be replaced.
 */
public class EnvironmentAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public EnvironmentAccessException(String message) {
		super(message);
	}

	public EnvironmentAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
