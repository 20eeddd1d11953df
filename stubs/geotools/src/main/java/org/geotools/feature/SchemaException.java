/* Stand-in for GeoTools 2.4's org.geotools.feature.SchemaException, written from this program's callers. */
package org.geotools.feature;

/**
 * A feature type could not be built.
 */
public class SchemaException extends Exception {

	private static final long serialVersionUID = 1L;

	public SchemaException(String message) {
		super(message);
	}

	public SchemaException(String message, Throwable cause) {
		super(message, cause);
	}
}
