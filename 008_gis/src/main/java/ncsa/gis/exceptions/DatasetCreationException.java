/*
 * Checked exception with no extra fields; each constructor hands its message, cause or both to
 * Exception.
 */
package ncsa.gis.exceptions;

public class DatasetCreationException extends Exception {

	public DatasetCreationException() {
		super();
	}

	public DatasetCreationException(String message) {
		super(message);
	}

	public DatasetCreationException(Throwable e) {
		super(e);
	}

	public DatasetCreationException(String message, Throwable cause) {
		super(message, cause);
	}

}
