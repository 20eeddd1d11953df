/* Stand-in for GeoTools 2.4's org.geotools.filter.GeometryFilter, written from this program's callers. */
package org.geotools.filter;

import org.opengis.filter.expression.Expression;

/**
 * Tests a spatial relation between a left and a right geometry; its kind is one of the GEOMETRY_
 * constants.
 */
public interface GeometryFilter extends Filter {

	void addLeftGeometry(Expression left) throws IllegalFilterException;

	void addRightGeometry(Expression right) throws IllegalFilterException;

	Expression getLeftGeometry();

	Expression getRightGeometry();
}
