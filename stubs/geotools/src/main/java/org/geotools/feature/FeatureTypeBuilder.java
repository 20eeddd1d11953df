/* Stand-in for GeoTools 2.4's org.geotools.feature.FeatureTypeBuilder, written from this program's callers. */
package org.geotools.feature;

import java.util.ArrayList;
import java.util.List;

import org.geotools.factory.FactoryConfigurationError;

/**
 * Collects attribute types under a type name and builds a DefaultFeatureType of them.
 */
public class FeatureTypeBuilder {

	private final String name;

	private final List types = new ArrayList();

	private GeometryAttributeType defaultGeometry;

	protected FeatureTypeBuilder(String name) {
		this.name = name;
	}

	public static FeatureTypeBuilder newInstance(String name) throws FactoryConfigurationError {
		return new FeatureTypeBuilder(name);
	}

	/**
	 * A feature type of the attributes in order; its default geometry is the first geometry
	 * attribute.
	 */
	public static FeatureType newFeatureType(AttributeType[] types, String name) throws SchemaException, FactoryConfigurationError {
		FeatureTypeBuilder builder = newInstance(name);
		for (int i = 0; i < types.length; i++) {
			builder.addType(types[i]);
		}
		return builder.getFeatureType();
	}

	/**
	 * Throws IllegalArgumentException when an attribute of that name is already there.
	 */
	public void addType(AttributeType type) {
		if (type == null) {
			throw new IllegalArgumentException("No attribute type given");
		}
		if (find(type.getName()) >= 0) {
			throw new IllegalArgumentException("Attribute " + type.getName() + " is already in " + name);
		}
		types.add(type);
	}

	/**
	 * Adds the geometry attribute too when it is not there yet.
	 */
	public void setDefaultGeometry(GeometryAttributeType type) {
		if (!contains(type)) {
			addType(type);
		}
		this.defaultGeometry = type;
	}

	/**
	 * Adds every attribute of the type, and takes its default geometry.
	 */
	public void importType(FeatureType type) {
		AttributeType[] imported = type.getAttributeTypes();
		for (int i = 0; i < imported.length; i++) {
			addType(imported[i]);
		}
		if (type.getDefaultGeometry() != null) {
			defaultGeometry = type.getDefaultGeometry();
		}
	}

	public boolean contains(AttributeType type) {
		return type != null && find(type.getName()) >= 0;
	}

	private int find(String attributeName) {
		for (int i = 0; i < types.size(); i++) {
			if (((AttributeType) types.get(i)).getName().equals(attributeName)) {
				return i;
			}
		}
		return -1;
	}

	public FeatureType getFeatureType() throws SchemaException {
		if (name == null || name.length() == 0) {
			throw new SchemaException("A feature type needs a name");
		}
		return new DefaultFeatureType(name, null, (AttributeType[]) types.toArray(new AttributeType[types.size()]), defaultGeometry);
	}
}
