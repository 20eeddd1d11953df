/* Stand-in for GeoAPI 2.1's org.opengis.filter.PropertyIsLessThan, written from this program's callers. */
package org.opengis.filter;

/**
 * Passes when value1 &lt; value2.
 */
public interface PropertyIsLessThan extends BinaryComparisonOperator {
}
