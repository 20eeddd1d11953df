/* Stand-in for GeoTools 2.4's org.geotools.styling.StyleFactoryFinder, written from this program's callers. */
package org.geotools.styling;

/**
 * Hands out style factories.
 */
public final class StyleFactoryFinder {

	private StyleFactoryFinder() {
	}

	public static StyleFactory createStyleFactory() {
		return new StyleFactoryImpl();
	}
}
