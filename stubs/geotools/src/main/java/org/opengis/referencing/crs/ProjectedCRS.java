/* Stand-in for GeoAPI 2.1's org.opengis.referencing.crs.ProjectedCRS, written from this program's callers. */
package org.opengis.referencing.crs;

import org.opengis.referencing.datum.Datum;

/**
 * A system of plane coordinates projected from a geographic system.
 */
public interface ProjectedCRS extends CoordinateReferenceSystem {

	Datum getDatum();
}
