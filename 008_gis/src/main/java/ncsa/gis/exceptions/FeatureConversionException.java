/*
 * Checked exception with no added behaviour; its constructors supply Exception with an optional
 * message and an optional cause.
 */
package ncsa.gis.exceptions;

public class FeatureConversionException extends Exception {

	public FeatureConversionException() {
		super();
	}

	public FeatureConversionException(String message) {
		super(message);
	}

	public FeatureConversionException(Throwable cause) {
		super(cause);
	}

	public FeatureConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
