/* Stand-in for GeoAPI 2.1's org.opengis.filter.PropertyIsGreaterThan, written from this program's callers. */
package org.opengis.filter;

/**
 * Passes when value1 &gt; value2.
 */
public interface PropertyIsGreaterThan extends BinaryComparisonOperator {
}
