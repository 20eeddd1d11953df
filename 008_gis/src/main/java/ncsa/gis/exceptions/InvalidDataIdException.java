/*
 * Checked exception carrying an optional message and cause; it adds nothing to Exception beyond
 * its own type.
 */
package ncsa.gis.exceptions;

public class InvalidDataIdException extends Exception {

	public InvalidDataIdException() {
		super();
	}

	public InvalidDataIdException(String message) {
		super(message);
	}

	public InvalidDataIdException(Throwable e) {
		super(e);
	}

	public InvalidDataIdException(String message, Throwable cause) {
		super(message, cause);
	}

}
