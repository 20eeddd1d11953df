/* Stand-in for GeoTools 2.4's org.geotools.filter.AttributeExpression, written from this program's callers. */
package org.geotools.filter;

import org.opengis.filter.expression.PropertyName;

/**
 * The value of a named attribute of a feature.
 */
public interface AttributeExpression extends PropertyName {

	String getAttributePath();
}
