/*
 * Checked exception with four constructors that delegate a message, a cause, or both to Exception.
 */
package ncsa.gis.exceptions;

public class InvalidUrlException extends Exception {

	public InvalidUrlException() {
		super();
	}

	public InvalidUrlException(String message) {
		super(message);
	}

	public InvalidUrlException(Throwable cause) {
		super(cause);
	}

	public InvalidUrlException(String message, Throwable cause) {
		super(message, cause);
	}

}
