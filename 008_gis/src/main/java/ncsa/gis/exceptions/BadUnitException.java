/*
 * Checked exception with four constructors that pass a message, a cause, both or neither straight
 * to Exception.
 */
package ncsa.gis.exceptions;

public class BadUnitException extends Exception {

	public BadUnitException() {
		super();
	}

	public BadUnitException(String message) {
		super(message);
	}

	public BadUnitException(Throwable cause) {
		super(cause);
	}

	public BadUnitException(String message, Throwable cause) {
		super(message, cause);
	}
}
