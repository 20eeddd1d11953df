/* Stand-in for GeoAPI 2.1's org.opengis.filter.spatial.Touches, written from this program's callers. */
package org.opengis.filter.spatial;

/**
 * Passes when the geometries touch on their boundaries only.
 */
public interface Touches extends BinarySpatialOperator {
}
