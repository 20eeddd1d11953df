/* Stand-in for GeoAPI 2.1's org.opengis.filter.And, written from this program's callers. */
package org.opengis.filter;

/**
 * Passes when every child filter passes.
 */
public interface And extends BinaryLogicOperator {
}
