/* Stand-in for GeoTools 2.4's org.geotools.feature.FeatureType, written from this program's callers. */
package org.geotools.feature;

import java.net.URI;

/**
 * The schema of a feature: a type name and an ordered list of attribute types, one of which may
 * be the default geometry.
 */
public interface FeatureType {

	String getTypeName();

	URI getNamespace();

	int getAttributeCount();

	AttributeType[] getAttributeTypes();

	AttributeType getAttributeType(int position);

	/**
	 * The attribute of that name, or null.
	 */
	AttributeType getAttributeType(String name);

	/**
	 * The position of the attribute of that name, or -1.
	 */
	int find(String name);

	int find(AttributeType type);

	GeometryAttributeType getDefaultGeometry();

	/**
	 * A new feature with a generated id. A null array gives every attribute its default value.
	 */
	Feature create(Object[] attributes) throws IllegalAttributeException;

	Feature create(Object[] attributes, String featureID) throws IllegalAttributeException;

	Feature duplicate(Feature feature) throws IllegalAttributeException;
}
