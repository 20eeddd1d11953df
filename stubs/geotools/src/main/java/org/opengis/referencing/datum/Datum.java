/* Stand-in for GeoAPI 2.1's org.opengis.referencing.datum.Datum, written from this program's callers. */
package org.opengis.referencing.datum;

/**
 * A datum: how a coordinate system is tied to the earth.
 */
public interface Datum {

	String getName();
}
