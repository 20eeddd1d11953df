/* Stand-in for GeoTools 2.4's org.geotools.resources.CRSUtilities, written from this program's callers. */
package org.geotools.resources;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Helpers on coordinate reference systems.
 */
public final class CRSUtilities {

	private CRSUtilities() {
	}

	/**
	 * The two-dimensional part of crs. Every system of this stand-in is two-dimensional, so that is
	 * crs itself.
	 */
	public static CoordinateReferenceSystem getCRS2D(CoordinateReferenceSystem crs) {
		return crs;
	}
}
