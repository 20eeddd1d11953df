/* Stand-in for GeoAPI 2.1's org.opengis.filter.spatial.Disjoint, written from this program's callers. */
package org.opengis.filter.spatial;

/**
 * Passes when the geometries share no point.
 */
public interface Disjoint extends BinarySpatialOperator {
}
