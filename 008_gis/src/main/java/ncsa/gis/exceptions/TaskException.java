/*
 * Checked exception with four constructors delegating message and cause to Exception.
 */
package ncsa.gis.exceptions;

public class TaskException extends Exception {
	public TaskException() {
		super();
	}

	public TaskException(String message) {
		super(message);
	}

	public TaskException(Throwable e) {
		super(e);
	}

	public TaskException(String message, Throwable cause) {
		super(message, cause);
	}

}
