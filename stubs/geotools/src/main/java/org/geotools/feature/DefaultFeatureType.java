/* Stand-in for GeoTools 2.4's org.geotools.feature.DefaultFeatureType, written from this program's callers. */
package org.geotools.feature;

import java.net.URI;
import java.util.Arrays;

/**
 * A feature type of fixed attributes. Its features get ids "fid-n" from a counter shared by all
 * types unless one is given, so they never clash with the "typeName.n" ids of stored features.
 */
public class DefaultFeatureType implements FeatureType {

	private final String typeName;

	private final URI namespace;

	private final AttributeType[] types;

	private final GeometryAttributeType defaultGeometry;

	/**
	 * Shared by all types, so generated ids stay distinct.
	 */
	private static long nextId = 1;

	/**
	 * Without a default geometry given, the first geometry attribute is the default one.
	 */
	public DefaultFeatureType(String typeName, URI namespace, AttributeType[] types, GeometryAttributeType defaultGeometry) {
		this.typeName = typeName;
		this.namespace = namespace;
		this.types = (AttributeType[]) types.clone();
		GeometryAttributeType geometry = defaultGeometry;
		for (int i = 0; geometry == null && i < types.length; i++) {
			if (types[i] instanceof GeometryAttributeType) {
				geometry = (GeometryAttributeType) types[i];
			}
		}
		this.defaultGeometry = geometry;
	}

	public String getTypeName() {
		return typeName;
	}

	public URI getNamespace() {
		return namespace;
	}

	public int getAttributeCount() {
		return types.length;
	}

	public AttributeType[] getAttributeTypes() {
		return (AttributeType[]) types.clone();
	}

	public AttributeType getAttributeType(int position) {
		return types[position];
	}

	public AttributeType getAttributeType(String name) {
		int i = find(name);
		return i < 0 ? null : types[i];
	}

	public int find(String name) {
		if (name == null) {
			return -1;
		}
		for (int i = 0; i < types.length; i++) {
			if (name.equals(types[i].getName())) {
				return i;
			}
		}
		return -1;
	}

	public int find(AttributeType type) {
		return type == null ? -1 : find(type.getName());
	}

	public GeometryAttributeType getDefaultGeometry() {
		return defaultGeometry;
	}

	public Feature create(Object[] attributes) throws IllegalAttributeException {
		String id;
		synchronized (DefaultFeatureType.class) {
			id = "fid-" + nextId++;
		}
		return create(attributes, id);
	}

	public Feature create(Object[] attributes, String featureID) throws IllegalAttributeException {
		if (featureID == null) {
			return create(attributes);
		}
		return new DefaultFeature(this, attributes, featureID);
	}

	public Feature duplicate(Feature feature) throws IllegalAttributeException {
		return create(feature.getAttributes(null), feature.getID());
	}

	public boolean equals(Object other) {
		if (!(other instanceof DefaultFeatureType)) {
			return false;
		}
		DefaultFeatureType ft = (DefaultFeatureType) other;
		return String.valueOf(typeName).equals(String.valueOf(ft.typeName)) && Arrays.equals(types, ft.types);
	}

	public int hashCode() {
		return String.valueOf(typeName).hashCode() * 31 + Arrays.hashCode(types);
	}

	public String toString() {
		return "FeatureType[" + typeName + " " + Arrays.asList(types) + "]";
	}
}
