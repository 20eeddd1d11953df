/*
 * Checked exception with no state of its own; its four constructors forward a message, a cause,
 * both, or neither to Exception.
 */
package ncsa.gis.exceptions;

public class RepositoryCreationException extends Exception {

	public RepositoryCreationException() {
		super();
	}

	public RepositoryCreationException(String message) {
		super(message);
	}

	public RepositoryCreationException(Throwable e) {
		super(e);
	}

	public RepositoryCreationException(String message, Throwable cause) {
		super(message, cause);
	}

}
