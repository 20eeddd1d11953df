/* Stand-in for GeoAPI 2.1's org.opengis.geometry.DirectPosition, written from this program's callers. */
package org.opengis.geometry;

/**
 * A position given by its ordinates.
 */
public interface DirectPosition {

	int getDimension();

	/** A copy of the ordinates. */
	double[] getCoordinates();

	double getOrdinate(int dimension);
}
