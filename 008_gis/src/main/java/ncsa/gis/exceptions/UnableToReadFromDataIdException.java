/*
 * Checked exception that carries nothing beyond Exception's message and cause, each set through
 * one of four forwarding constructors.
 */
package ncsa.gis.exceptions;

public class UnableToReadFromDataIdException extends Exception {

	public UnableToReadFromDataIdException() {
		super();
	}

	public UnableToReadFromDataIdException(String message) {
		super(message);
	}

	public UnableToReadFromDataIdException(Throwable e) {
		super(e);
	}

	public UnableToReadFromDataIdException(String message, Throwable cause) {
		super(message, cause);
	}

}
