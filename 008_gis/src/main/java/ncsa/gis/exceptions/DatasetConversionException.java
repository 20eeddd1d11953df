/*
 * Checked exception holding nothing beyond what Exception keeps, a message and a cause, set by
 * four constructors.
 */
package ncsa.gis.exceptions;

public class DatasetConversionException extends Exception {
	public DatasetConversionException() {
		super();
	}

	public DatasetConversionException(String message) {
		super(message);
	}

	public DatasetConversionException(Throwable cause) {
		super(cause);
	}

	public DatasetConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
