/* Stand-in for GeoAPI 2.1's org.opengis.referencing.operation.TransformException, written from this program's callers. */
package org.opengis.referencing.operation;

/**
 * Thrown when coordinates cannot be transformed.
 */
public class TransformException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransformException(String message, Throwable cause) {
		super(message, cause);
	}
}
