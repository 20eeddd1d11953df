/*
 * Checked exception whose constructors pass an optional message and cause unchanged to the
 * Exception superclass.
 */
package ncsa.gis.exceptions;

public class StyleApplicationException extends Exception {
	public StyleApplicationException() {
		super();
	}

	public StyleApplicationException(String message) {
		super(message);
	}

	public StyleApplicationException(Throwable e) {
		super(e);
	}

	public StyleApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
