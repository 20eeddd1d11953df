/* Stand-in for GeoAPI 2.1's org.opengis.filter.BinaryLogicOperator, written from this program's callers. */
package org.opengis.filter;

import java.util.List;

/**
 * Joins child filters with a logic operator.
 */
public interface BinaryLogicOperator extends Filter {

	List getChildren();
}
