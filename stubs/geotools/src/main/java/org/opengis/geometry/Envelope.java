/* Stand-in for GeoAPI 2.1's org.opengis.geometry.Envelope, written from this program's callers. */
package org.opengis.geometry;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * An axis-aligned box given by its lower and upper corners.
 */
public interface Envelope {

	int getDimension();

	double getMinimum(int dimension);

	double getMaximum(int dimension);

	/** Extent along a dimension: maximum minus minimum. */
	double getLength(int dimension);

	DirectPosition getLowerCorner();

	DirectPosition getUpperCorner();

	CoordinateReferenceSystem getCoordinateReferenceSystem();
}
