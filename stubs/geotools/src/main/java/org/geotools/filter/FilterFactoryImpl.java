/* Stand-in for GeoTools 2.4's org.geotools.filter.FilterFactoryImpl, written from this program's callers. */
package org.geotools.filter;

import java.util.Arrays;
import java.util.List;

import org.opengis.filter.And;
import org.opengis.filter.Not;
import org.opengis.filter.Or;
import org.opengis.filter.PropertyIsBetween;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.PropertyIsGreaterThan;
import org.opengis.filter.PropertyIsGreaterThanOrEqualTo;
import org.opengis.filter.PropertyIsLessThan;
import org.opengis.filter.PropertyIsLessThanOrEqualTo;
import org.geotools.filter.function.CollectionFunction;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.spatial.BBOX;
import org.opengis.filter.spatial.Disjoint;
import org.opengis.filter.spatial.Intersects;
import org.opengis.filter.spatial.Touches;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Makes the filters and expressions of this package.
 */
public class FilterFactoryImpl implements FilterFactory {

	private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

	public AttributeExpression createAttributeExpression(String path) {
		return new AttributeExpressionImpl(path);
	}

	public LiteralExpression createLiteralExpression() {
		return new LiteralExpressionImpl(null);
	}

	public LiteralExpression createLiteralExpression(Object value) {
		return new LiteralExpressionImpl(value);
	}

	public CompareFilter createCompareFilter(short type) throws IllegalFilterException {
		return CompareFilterImpl.create(type);
	}

	public LogicFilter createLogicFilter(short type) throws IllegalFilterException {
		return LogicFilterImpl.create(type);
	}

	public GeometryFilter createGeometryFilter(short type) throws IllegalFilterException {
		return GeometryFilterImpl.create(type);
	}

	public Filter createFidFilter(String fid) {
		return new FidFilterImpl(fid);
	}

	public And and(org.opengis.filter.Filter f, org.opengis.filter.Filter g) {
		return (And) LogicFilterImpl.create(FilterType.LOGIC_AND, Arrays.asList(new Object[] { f, g }));
	}

	public And and(List filters) {
		return (And) LogicFilterImpl.create(FilterType.LOGIC_AND, filters);
	}

	public Or or(List filters) {
		return (Or) LogicFilterImpl.create(FilterType.LOGIC_OR, filters);
	}

	public Not not(org.opengis.filter.Filter f) {
		return (Not) LogicFilterImpl.create(FilterType.LOGIC_NOT, Arrays.asList(new Object[] { f }));
	}

	public PropertyIsEqualTo equals(Expression expr1, Expression expr2) {
		return equal(expr1, expr2, true);
	}

	public PropertyIsEqualTo equal(Expression expr1, Expression expr2, boolean matchCase) {
		return (PropertyIsEqualTo) CompareFilterImpl.create(FilterType.COMPARE_EQUALS, expr1, expr2, matchCase);
	}

	public PropertyIsGreaterThan greater(Expression expr1, Expression expr2) {
		return (PropertyIsGreaterThan) CompareFilterImpl.create(FilterType.COMPARE_GREATER_THAN, expr1, expr2, true);
	}

	public PropertyIsGreaterThanOrEqualTo greaterOrEqual(Expression expr1, Expression expr2) {
		return (PropertyIsGreaterThanOrEqualTo) CompareFilterImpl.create(FilterType.COMPARE_GREATER_THAN_EQUAL, expr1, expr2, true);
	}

	public PropertyIsLessThan less(Expression expr1, Expression expr2) {
		return (PropertyIsLessThan) CompareFilterImpl.create(FilterType.COMPARE_LESS_THAN, expr1, expr2, true);
	}

	public PropertyIsLessThanOrEqualTo lessOrEqual(Expression expr1, Expression expr2) {
		return (PropertyIsLessThanOrEqualTo) CompareFilterImpl.create(FilterType.COMPARE_LESS_THAN_EQUAL, expr1, expr2, true);
	}

	public PropertyIsBetween between(Expression expr, Expression lower, Expression upper) {
		return new BetweenFilterImpl(expr, lower, upper);
	}

	public PropertyName property(String name) {
		return new AttributeExpressionImpl(name);
	}

	public Literal literal(Object obj) {
		return new LiteralExpressionImpl(obj);
	}

	public Function function(String name, Expression arg) {
		// Only the five Collection_ names are accepted here, and any other name makes the
		// CollectionFunction constructor throw IllegalArgumentException; GeoTools instead looks
		// the name up among all of its registered functions.
		return new CollectionFunction(name, arg);
	}

	public BBOX bbox(Expression geometry, Envelope bounds) {
		return (BBOX) GeometryFilterImpl.create(FilterType.GEOMETRY_BBOX, geometry, literal(GEOMETRY_FACTORY.toGeometry(bounds)));
	}

	public Intersects intersects(Expression geometry1, Expression geometry2) {
		return (Intersects) GeometryFilterImpl.create(FilterType.GEOMETRY_INTERSECTS, geometry1, geometry2);
	}

	public Touches touches(Expression geometry1, Expression geometry2) {
		return (Touches) GeometryFilterImpl.create(FilterType.GEOMETRY_TOUCHES, geometry1, geometry2);
	}

	public Disjoint disjoint(Expression geometry1, Expression geometry2) {
		return (Disjoint) GeometryFilterImpl.create(FilterType.GEOMETRY_DISJOINT, geometry1, geometry2);
	}
}
