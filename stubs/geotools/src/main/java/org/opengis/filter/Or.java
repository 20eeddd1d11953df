/* Stand-in for GeoAPI 2.1's org.opengis.filter.Or, written from this program's callers. */
package org.opengis.filter;

/**
 * Passes when any child filter passes.
 */
public interface Or extends BinaryLogicOperator {
}
