/*
 * Checked exception with no added state; its four constructors pass a message, a cause, or both
 * straight to Exception.
 */
package ncsa.gis.exceptions;

public class UnableToReadFromUrlException extends Exception {

	public UnableToReadFromUrlException() {
		super();
	}

	public UnableToReadFromUrlException(String message) {
		super(message);
	}

	public UnableToReadFromUrlException(Throwable e) {
		super(e);
	}

	public UnableToReadFromUrlException(String message, Throwable cause) {
		super(message, cause);
	}

}
