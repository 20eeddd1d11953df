/* Stand-in for GeoAPI 2.1's org.opengis.referencing.crs.GeographicCRS, written from this program's callers. */
package org.opengis.referencing.crs;

import org.opengis.referencing.datum.Datum;

/**
 * A system of longitudes and latitudes on an ellipsoid.
 */
public interface GeographicCRS extends CoordinateReferenceSystem {

	Datum getDatum();
}
