/* Stand-in for GeoTools 2.4's org.geotools.feature.IllegalAttributeException, written from this program's callers. */
package org.geotools.feature;

/**
 * A value does not fit the attribute it is set to.
 */
public class IllegalAttributeException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalAttributeException(String message) {
		super(message);
	}

	public IllegalAttributeException(String message, Throwable cause) {
		super(message, cause);
	}
}
