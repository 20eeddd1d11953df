/* Stand-in for GeoAPI 2.1's org.opengis.referencing.crs.CoordinateReferenceSystem, written from this program's callers. */
package org.opengis.referencing.crs;

/**
 * A coordinate reference system.
 */
public interface CoordinateReferenceSystem {

	/** The system's name. */
	String getName();

	/** The system in Well Known Text. */
	String toWKT();
}
