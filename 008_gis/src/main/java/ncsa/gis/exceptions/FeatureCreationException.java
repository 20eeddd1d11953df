/*
 * Checked exception whose four constructors forward message and cause arguments directly to
 * Exception, adding no state.
 */
package ncsa.gis.exceptions;

public class FeatureCreationException extends Exception {

	public FeatureCreationException() {
		super();
	}

	public FeatureCreationException(String message) {
		super(message);
	}

	public FeatureCreationException(Throwable e) {
		super(e);
	}

	public FeatureCreationException(String message, Throwable cause) {
		super(message, cause);
	}

}
