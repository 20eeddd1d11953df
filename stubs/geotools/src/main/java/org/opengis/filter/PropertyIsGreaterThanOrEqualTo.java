/* Stand-in for GeoAPI 2.1's org.opengis.filter.PropertyIsGreaterThanOrEqualTo, written from this program's callers. */
package org.opengis.filter;

/**
 * Passes when value1 &gt;= value2.
 */
public interface PropertyIsGreaterThanOrEqualTo extends BinaryComparisonOperator {
}
