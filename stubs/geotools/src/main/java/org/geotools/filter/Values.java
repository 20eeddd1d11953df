/* Helper of the stand-in for GeoTools 2.4's filters: compares attribute values, written from this program's callers. */
package org.geotools.filter;

import org.geotools.feature.Feature;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.PropertyName;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Value rules shared by the filters. Two values that both read as numbers compare as numbers, so
 * the quoted literal "1" of a filter typed by the user matches a numeric attribute; other values
 * compare as Comparables of one class, else by their text.
 */
final class Values {

	private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

	private Values() {
	}

	/**
	 * The value as a Double, or null when it is not a number or a text holding one.
	 */
	static Double toNumber(Object value) {
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.length() == 0) {
				return null;
			}
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	static boolean equal(Object a, Object b, boolean matchCase) {
		if (a == null || b == null) {
			return a == b;
		}
		Double na = toNumber(a);
		Double nb = toNumber(b);
		if (na != null && nb != null) {
			return na.doubleValue() == nb.doubleValue();
		}
		if (a.equals(b)) {
			return true;
		}
		if (a instanceof Geometry && b instanceof Geometry) {
			return ((Geometry) a).equalsExact((Geometry) b);
		}
		String sa = a.toString();
		String sb = b.toString();
		return matchCase ? sa.equals(sb) : sa.equalsIgnoreCase(sb);
	}

	/**
	 * Negative, zero or positive as a is below, at or above b; null when either is null.
	 */
	static Integer compare(Object a, Object b) {
		if (a == null || b == null) {
			return null;
		}
		Double na = toNumber(a);
		Double nb = toNumber(b);
		if (na != null && nb != null) {
			return Integer.valueOf(na.compareTo(nb));
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return Integer.valueOf(((Comparable) a).compareTo(b));
		}
		return Integer.valueOf(a.toString().compareTo(b.toString()));
	}

	/**
	 * The geometry an expression gives for the object. A feature or an envelope stands for its
	 * geometry. A property the feature lacks falls back to the feature's default geometry.
	 */
	static Geometry geometry(Expression expression, Object object) {
		if (expression == null) {
			return null;
		}
		Object value = expression.evaluate(object);
		if (value == null && expression instanceof PropertyName && object instanceof Feature) {
			Feature feature = (Feature) object;
			if (feature.getFeatureType().find(((PropertyName) expression).getPropertyName()) < 0) {
				value = feature.getDefaultGeometry();
			}
		}
		return toGeometry(value);
	}

	static Geometry toGeometry(Object value) {
		if (value instanceof Geometry) {
			return (Geometry) value;
		}
		if (value instanceof Feature) {
			return ((Feature) value).getDefaultGeometry();
		}
		if (value instanceof Envelope) {
			return GEOMETRY_FACTORY.toGeometry((Envelope) value);
		}
		return null;
	}

	/**
	 * Converts a value to the class asked for, or null when it does not convert.
	 */
	static Object convert(Object value, Class target) {
		if (value == null || target == null || target.isInstance(value)) {
			return value;
		}
		if (target == String.class) {
			return value.toString();
		}
		Double number = toNumber(value);
		if (number != null) {
			if (target == Double.class || target == double.class) {
				return number;
			}
			if (target == Float.class || target == float.class) {
				return Float.valueOf(number.floatValue());
			}
			if (target == Integer.class || target == int.class) {
				return Integer.valueOf(number.intValue());
			}
			if (target == Long.class || target == long.class) {
				return Long.valueOf(number.longValue());
			}
			if (target == Short.class || target == short.class) {
				return Short.valueOf(number.shortValue());
			}
			if (target == Number.class) {
				return number;
			}
		}
		if ((target == Boolean.class || target == boolean.class) && value instanceof String) {
			return Boolean.valueOf((String) value);
		}
		if (Geometry.class.isAssignableFrom(target)) {
			Geometry g = toGeometry(value);
			return target.isInstance(g) ? g : null;
		}
		return null;
	}
}
