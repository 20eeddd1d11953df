/* Stand-in for GeoAPI 2.1's org.opengis.filter.PropertyIsEqualTo, written from this program's callers. */
package org.opengis.filter;

/**
 * Passes when value1 = value2.
 */
public interface PropertyIsEqualTo extends BinaryComparisonOperator {
}
