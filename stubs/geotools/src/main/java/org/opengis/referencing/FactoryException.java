/* Stand-in for GeoAPI 2.1's org.opengis.referencing.FactoryException, written from this program's callers. */
package org.opengis.referencing;

/**
 * Thrown when a referencing object cannot be created.
 */
public class FactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FactoryException(String message) {
		super(message);
	}

	public FactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
