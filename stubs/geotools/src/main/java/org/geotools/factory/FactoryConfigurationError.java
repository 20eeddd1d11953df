/* Stand-in for GeoTools 2.4's org.geotools.factory.FactoryConfigurationError, written from this program's callers. */
package org.geotools.factory;

/**
 * A factory could not be found or set up.
 */
public class FactoryConfigurationError extends Error {

	private static final long serialVersionUID = 1L;

	public FactoryConfigurationError(String message) {
		super(message);
	}
}
