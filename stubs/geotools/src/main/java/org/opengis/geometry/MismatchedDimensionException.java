/* Stand-in for GeoAPI 2.1's org.opengis.geometry.MismatchedDimensionException, written from this program's callers. */
package org.opengis.geometry;

/**
 * Thrown when two objects that must share a dimension do not.
 */
public class MismatchedDimensionException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public MismatchedDimensionException(String message) {
		super(message);
	}
}
