/*
 * Checked exception whose constructors forward an optional message and cause to Exception, adding
 * no behaviour.
 */
package ncsa.gis.exceptions;

public class UnknownGeometryException extends Exception {

	public UnknownGeometryException() {
		super();
	}

	public UnknownGeometryException(String message) {
		super(message);
	}

	public UnknownGeometryException(Throwable e) {
		super(e);
	}

	public UnknownGeometryException(String message, Throwable cause) {
		super(message, cause);
	}

}
