/*
 * Checked exception whose constructors hand an optional message and cause to Exception and keep
 * nothing else.
 */
package ncsa.gis.exceptions;

public class RenderingException extends Exception {

	public RenderingException() {
		super();
	}

	public RenderingException(String message) {
		super(message);
	}

	public RenderingException(Throwable e) {
		super(e);
	}

	public RenderingException(String message, Throwable cause) {
		super(message, cause);
	}

}
