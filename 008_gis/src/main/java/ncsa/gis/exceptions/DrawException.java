/*
 * Checked exception with four forwarding constructors for message, cause, both, or neither.
 */
package ncsa.gis.exceptions;

public class DrawException extends Exception {

	public DrawException() {
		super();
	}

	public DrawException(String message) {
		super(message);
	}

	public DrawException(Throwable e) {
		super(e);
	}

	public DrawException(String message, Throwable cause) {
		super(message, cause);
	}

}
