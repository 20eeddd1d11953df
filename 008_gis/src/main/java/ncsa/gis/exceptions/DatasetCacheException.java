/*
 * Checked exception whose constructors only forward an optional message and cause to the Exception
 * superclass.
 */
package ncsa.gis.exceptions;

public class DatasetCacheException extends Exception {
	public DatasetCacheException() {
		super();
	}

	public DatasetCacheException(String message) {
		super(message);
	}

	public DatasetCacheException(Throwable cause) {
		super(cause);
	}

	public DatasetCacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
