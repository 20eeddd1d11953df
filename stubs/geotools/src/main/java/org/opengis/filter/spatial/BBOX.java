/* Stand-in for GeoAPI 2.1's org.opengis.filter.spatial.BBOX, written from this program's callers. */
package org.opengis.filter.spatial;

/**
 * Passes when the geometry's envelope meets the box.
 */
public interface BBOX extends BinarySpatialOperator {

	String getPropertyName();

	double getMinX();

	double getMinY();

	double getMaxX();

	double getMaxY();
}
