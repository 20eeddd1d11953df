/*
 * Checked exception carrying an optional message and cause, each constructor forwarding directly
 * to Exception.
 */
package ncsa.gis.exceptions;

public class DataIngestException extends Exception {

	public DataIngestException() {
		super();
	}

	public DataIngestException(String message) {
		super(message);
	}

	public DataIngestException(Throwable e) {
		super(e);
	}

	public DataIngestException(String message, Throwable cause) {
		super(message, cause);
	}

}
