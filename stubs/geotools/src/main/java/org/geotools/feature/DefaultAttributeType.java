/* Stand-in for GeoTools 2.4's org.geotools.feature.DefaultAttributeType, written from this program's callers. */
package org.geotools.feature;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opengis.filter.Filter;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

/**
 * An attribute of a value class. Setting a value converts numbers and their texts to the class
 * and anything to text for a String attribute; a value that does not convert, a null for an
 * attribute that is not nillable, or a value failing the restriction is refused.
 */
public class DefaultAttributeType implements AttributeType {

	protected final String name;

	protected final Class binding;

	protected final boolean nillable;

	protected final Filter restriction;

	protected final Object defaultValue;

	public DefaultAttributeType(String name, Class binding, boolean nillable, Filter restriction, Object defaultValue) {
		if (name == null) {
			throw new IllegalArgumentException("An attribute needs a name");
		}
		this.name = name;
		this.binding = binding == null ? Object.class : binding;
		this.nillable = nillable;
		this.restriction = restriction == null ? Filter.INCLUDE : restriction;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getLocalName() {
		return name;
	}

	public Class getBinding() {
		return binding;
	}

	public Class getType() {
		return binding;
	}

	public boolean isNillable() {
		return nillable;
	}

	public Filter getRestriction() {
		return restriction;
	}

	public Object parse(Object value) throws IllegalArgumentException {
		if (value == null || binding.isInstance(value)) {
			return value;
		}
		if (binding == String.class) {
			return value.toString();
		}
		if (Number.class.isAssignableFrom(binding)) {
			Number number;
			if (value instanceof Number) {
				number = (Number) value;
			} else {
				String text = value.toString().trim();
				if (text.length() == 0) {
					return null;
				}
				try {
					number = new BigDecimal(text);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("'" + value + "' is not a number for " + name);
				}
			}
			if (binding == Double.class) {
				return Double.valueOf(number.doubleValue());
			} else if (binding == Float.class) {
				return Float.valueOf(number.floatValue());
			} else if (binding == Integer.class) {
				return Integer.valueOf(number.intValue());
			} else if (binding == Long.class) {
				return Long.valueOf(number.longValue());
			} else if (binding == Short.class) {
				return Short.valueOf(number.shortValue());
			} else if (binding == Byte.class) {
				return Byte.valueOf(number.byteValue());
			} else if (binding == BigInteger.class) {
				return new BigDecimal(number.toString()).toBigInteger();
			} else if (binding == BigDecimal.class) {
				return new BigDecimal(number.toString());
			} else if (binding == Number.class) {
				return number;
			}
		}
		if (binding == Boolean.class) {
			String text = value.toString().trim();
			if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("t") || text.equalsIgnoreCase("y") || text.equals("1")) {
				return Boolean.TRUE;
			}
			if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("f") || text.equalsIgnoreCase("n") || text.equals("0")) {
				return Boolean.FALSE;
			}
		}
		if (Date.class.isAssignableFrom(binding) && value instanceof String) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse((String) value);
			} catch (ParseException e) {
				throw new IllegalArgumentException("'" + value + "' is not a date for " + name);
			}
		}
		if (Geometry.class.isAssignableFrom(binding) && value instanceof Geometry) {
			// Any geometry is kept: a single part stands in a multi-part attribute and back.
			return value;
		}
		if (Geometry.class.isAssignableFrom(binding) && value instanceof String) {
			// well-known text, as a geometry's toString() writes it
			try {
				return new WKTReader().read((String) value);
			} catch (com.vividsolutions.jts.io.ParseException e) {
				throw new IllegalArgumentException("'" + value + "' is not a geometry for " + name);
			}
		}
		throw new IllegalArgumentException(value.getClass().getName() + " does not fit " + name + " of " + binding.getName());
	}

	public void validate(Object value) throws IllegalArgumentException {
		if (value == null) {
			if (!nillable) {
				throw new IllegalArgumentException(name + " may not be null");
			}
			return;
		}
		if (!binding.isInstance(value) && !(value instanceof Geometry && Geometry.class.isAssignableFrom(binding))) {
			throw new IllegalArgumentException(value.getClass().getName() + " does not fit " + name + " of " + binding.getName());
		}
		if (!restriction.evaluate(value)) {
			throw new IllegalArgumentException("'" + value + "' fails the restriction " + restriction + " of " + name);
		}
	}

	/**
	 * The given default value; without one, null for a nillable attribute and otherwise an
	 * empty value of the class (0, "", false, now).
	 */
	public Object createDefaultValue() {
		if (defaultValue != null || nillable) {
			return defaultValue;
		}
		if (binding == String.class) {
			return "";
		}
		if (Number.class.isAssignableFrom(binding)) {
			return parse(Integer.valueOf(0));
		}
		if (binding == Boolean.class) {
			return Boolean.FALSE;
		}
		if (Date.class.isAssignableFrom(binding)) {
			return new Date();
		}
		return null;
	}

	public boolean equals(Object other) {
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		DefaultAttributeType at = (DefaultAttributeType) other;
		return name.equals(at.name) && binding == at.binding && nillable == at.nillable;
	}

	public int hashCode() {
		return name.hashCode() * 31 + binding.hashCode();
	}

	public String toString() {
		return name + ":" + binding.getName();
	}
}
