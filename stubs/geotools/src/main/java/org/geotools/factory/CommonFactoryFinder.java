/* Stand-in for GeoTools 2.4's org.geotools.factory.CommonFactoryFinder, written from this program's callers. */
package org.geotools.factory;

import java.util.Map;

import org.geotools.filter.FilterFactory;
import org.geotools.filter.FilterFactoryImpl;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.StyleFactoryImpl;
import org.opengis.filter.FilterFactory2;

/**
 * Hands out the filter and style factories. The hints are not needed to choose them.
 */
public final class CommonFactoryFinder {

	private CommonFactoryFinder() {
	}

	public static FilterFactory getFilterFactory(Map hints) {
		return new FilterFactoryImpl();
	}

	public static FilterFactory2 getFilterFactory2(Map hints) {
		return new FilterFactoryImpl();
	}

	public static StyleFactory getStyleFactory(Map hints) {
		return new StyleFactoryImpl();
	}
}
