/* Stand-in for GeoTools 2.4's org.geotools.factory.GeoTools, written from this program's callers. */
package org.geotools.factory;

/**
 * Library-wide settings.
 */
public final class GeoTools {

	private static final Hints DEFAULT_HINTS = new Hints();

	private GeoTools() {
	}

	public static Hints getDefaultHints() {
		return DEFAULT_HINTS;
	}
}
