/* Stand-in for GeoAPI 2.1's org.opengis.coverage.PointOutsideCoverageException, written from this program's callers. */
package org.opengis.coverage;

/**
 * Thrown when a coverage is evaluated at a position outside its grid.
 */
public class PointOutsideCoverageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PointOutsideCoverageException(String message) {
		super(message);
	}
}
