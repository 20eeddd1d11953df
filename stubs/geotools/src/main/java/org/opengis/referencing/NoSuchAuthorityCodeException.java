/* Stand-in for GeoAPI 2.1's org.opengis.referencing.NoSuchAuthorityCodeException, written from this program's callers. */
package org.opengis.referencing;

/**
 * Thrown when an authority code (such as "EPSG:1234") is not known.
 */
public class NoSuchAuthorityCodeException extends FactoryException {

	private static final long serialVersionUID = 1L;

	public NoSuchAuthorityCodeException(String message) {
		super(message);
	}
}
