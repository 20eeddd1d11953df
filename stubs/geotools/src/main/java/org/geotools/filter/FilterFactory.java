/* Stand-in for GeoTools 2.4's org.geotools.filter.FilterFactory, written from this program's callers. */
package org.geotools.filter;

import org.opengis.filter.FilterFactory2;

/**
 * The older filter factory: filters of a FilterType kind that are filled in afterwards, plus the
 * GeoAPI factory methods.
 */
public interface FilterFactory extends FilterFactory2 {

	AttributeExpression createAttributeExpression(String path);

	LiteralExpression createLiteralExpression();

	LiteralExpression createLiteralExpression(Object value);

	CompareFilter createCompareFilter(short type) throws IllegalFilterException;

	LogicFilter createLogicFilter(short type) throws IllegalFilterException;

	GeometryFilter createGeometryFilter(short type) throws IllegalFilterException;

	Filter createFidFilter(String fid);
}
