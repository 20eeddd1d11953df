/* Stand-in for GeoAPI 2.1's org.opengis.filter.expression.Function, written from this program's callers. */
package org.opengis.filter.expression;

import java.util.List;

/**
 * A named function of argument expressions.
 */
public interface Function extends Expression {

	String getName();

	List getParameters();
}
