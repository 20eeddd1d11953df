/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.data;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Turns script values into the types tasks take.
 */
public class Values {

	/**
	 * Converts a value to a named script type: string, int, double, boolean, uri or object (the
	 * value as it is).
	 * 
	 * @throws IllegalArgumentException for another type name or a value that does not convert
	 */
	public static Object convert(String type, Object value) {
		if (type == null || type.equals("string")) {
			return value == null ? null : value.toString();
		}
		if (type.equals("object")) {
			return value;
		}
		if (type.equals("int")) {
			return toType(Integer.class, value);
		}
		if (type.equals("double")) {
			return toType(Double.class, value);
		}
		if (type.equals("boolean")) {
			return toType(Boolean.class, value);
		}
		if (type.equals("uri")) {
			return toType(URI.class, value);
		}
		throw new IllegalArgumentException("Unknown value type: " + type);
	}

	/**
	 * Converts a value for a parameter of the given type: the value itself if it is one; text
	 * (trimmed) read as an int, double, true/false or URI; a number as an int or double; or any
	 * value as its text for a String.
	 * 
	 * @throws IllegalArgumentException if the value does not convert
	 */
	public static Object toType(Class<?> type, Object value) {
		Class<?> boxed = type == int.class ? Integer.class : type == double.class ? Double.class
				: type == boolean.class ? Boolean.class : type;
		if (value == null) {
			if (type.isPrimitive()) {
				throw new IllegalArgumentException("null is not a " + type);
			}
			return null;
		}
		if (boxed.isInstance(value)) {
			return value;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			try {
				if (boxed == Integer.class) {
					return Integer.valueOf(text);
				} else if (boxed == Double.class) {
					return Double.valueOf(text);
				} else if (boxed == Boolean.class && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
					return Boolean.valueOf(text);
				} else if (boxed == URI.class) {
					return new URI(text);
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("'" + value + "' is not a " + type.getSimpleName(), e);
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException("'" + value + "' is not a URI", e);
			}
		}
		if (value instanceof Number) {
			if (boxed == Integer.class) {
				return Integer.valueOf(((Number) value).intValue());
			} else if (boxed == Double.class) {
				return Double.valueOf(((Number) value).doubleValue());
			}
		}
		if (boxed == String.class) {
			return value.toString();
		}
		throw new IllegalArgumentException(value.getClass().getName() + " '" + value + "' is not a " + type.getName());
	}
}
