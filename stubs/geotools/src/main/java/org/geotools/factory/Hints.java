/* Stand-in for GeoTools 2.4's org.geotools.factory.Hints, written from this program's callers. */
package org.geotools.factory;

import java.util.HashMap;

/**
 * Hints for choosing factories; the factories here take none, so it stays empty.
 */
public class Hints extends HashMap {

	private static final long serialVersionUID = 1L;
}
