/* Stand-in for GeoAPI 2.1's org.opengis.filter.spatial.Intersects, written from this program's callers. */
package org.opengis.filter.spatial;

/**
 * Passes when the geometries share a point.
 */
public interface Intersects extends BinarySpatialOperator {
}
