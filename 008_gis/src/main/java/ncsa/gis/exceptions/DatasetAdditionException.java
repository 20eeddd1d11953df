/*
 * Checked exception with no state of its own; its four constructors delegate message and cause to
 * Exception.
 */
package ncsa.gis.exceptions;

public class DatasetAdditionException extends Exception {

	public DatasetAdditionException() {
		super();
	}

	public DatasetAdditionException(String message) {
		super(message);
	}

	public DatasetAdditionException(Throwable cause) {
		super(cause);
	}

	public DatasetAdditionException(String message, Throwable cause) {
		super(message, cause);
	}

}
