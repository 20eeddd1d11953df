/* Stand-in for GeoTools 2.4's org.geotools.feature.DefaultFeature, written from this program's callers. */
package org.geotools.feature;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/**
 * A feature holding one value per attribute of its type. Values are converted to and checked
 * against their attribute type when set.
 */
public class DefaultFeature implements SimpleFeature {

	private final FeatureType type;

	private final String id;

	private final Object[] values;

	/**
	 * A null array gives every attribute its default value.
	 */
	public DefaultFeature(FeatureType type, Object[] attributes, String id) throws IllegalAttributeException {
		this.type = type;
		this.id = id;
		this.values = new Object[type.getAttributeCount()];
		if (attributes == null) {
			for (int i = 0; i < values.length; i++) {
				values[i] = type.getAttributeType(i).createDefaultValue();
			}
		} else {
			setAttributes(attributes);
		}
	}

	public FeatureType getFeatureType() {
		return type;
	}

	public String getID() {
		return id;
	}

	public Object getAttribute(String name) {
		int i = type.find(name);
		return i < 0 ? null : values[i];
	}

	public Object getAttribute(int index) {
		return values[index];
	}

	public Object[] getAttributes(Object[] attributes) {
		Object[] result = attributes == null || attributes.length < values.length ? new Object[values.length] : attributes;
		System.arraycopy(values, 0, result, 0, values.length);
		return result;
	}

	public int getNumberOfAttributes() {
		return values.length;
	}

	public void setAttributes(Object[] attributes) throws IllegalAttributeException {
		if (attributes.length != values.length) {
			throw new IllegalAttributeException(attributes.length + " values given for the " + values.length + " attributes of "
					+ type.getTypeName());
		}
		Object[] checked = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			checked[i] = check(i, attributes[i]);
		}
		System.arraycopy(checked, 0, values, 0, values.length);
	}

	public void setAttribute(int position, Object value) throws IllegalAttributeException {
		if (position < 0 || position >= values.length) {
			throw new ArrayIndexOutOfBoundsException(position);
		}
		values[position] = check(position, value);
	}

	public void setAttribute(String name, Object value) throws IllegalAttributeException {
		int i = type.find(name);
		if (i < 0) {
			throw new IllegalAttributeException("No attribute " + name + " in " + type.getTypeName());
		}
		values[i] = check(i, value);
	}

	private Object check(int position, Object value) throws IllegalAttributeException {
		AttributeType at = type.getAttributeType(position);
		try {
			Object parsed = at.parse(value);
			at.validate(parsed);
			return parsed;
		} catch (IllegalArgumentException e) {
			throw new IllegalAttributeException(e.getMessage());
		}
	}

	public Geometry getDefaultGeometry() {
		GeometryAttributeType geometry = type.getDefaultGeometry();
		if (geometry == null) {
			return null;
		}
		Object value = getAttribute(geometry.getName());
		return value instanceof Geometry ? (Geometry) value : null;
	}

	public void setDefaultGeometry(Geometry geometry) throws IllegalAttributeException {
		GeometryAttributeType at = type.getDefaultGeometry();
		if (at == null) {
			throw new IllegalAttributeException(type.getTypeName() + " has no geometry");
		}
		setAttribute(at.getName(), geometry);
	}

	public Envelope getBounds() {
		Geometry g = getDefaultGeometry();
		return g == null ? new Envelope() : g.getEnvelopeInternal();
	}

	public boolean equals(Object other) {
		if (!(other instanceof DefaultFeature)) {
			return false;
		}
		DefaultFeature f = (DefaultFeature) other;
		return id.equals(f.id) && type.equals(f.type) && java.util.Arrays.equals(values, f.values);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return "Feature[" + id + " " + java.util.Arrays.asList(values) + "]";
	}
}
