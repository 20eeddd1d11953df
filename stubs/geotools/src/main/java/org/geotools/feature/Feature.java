/* Stand-in for GeoTools 2.4's org.geotools.feature.Feature, written from this program's callers. */
package org.geotools.feature;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/**
 * A record of attribute values described by a feature type, with an id.
 */
public interface Feature {

	FeatureType getFeatureType();

	String getID();

	Object getAttribute(String name);

	Object getAttribute(int index);

	/**
	 * Copies the values into the given array, or a new one when it is null or too short.
	 */
	Object[] getAttributes(Object[] attributes);

	int getNumberOfAttributes();

	void setAttribute(int position, Object value) throws IllegalAttributeException, ArrayIndexOutOfBoundsException;

	void setAttribute(String name, Object value) throws IllegalAttributeException;

	/**
	 * The value of the type's default geometry attribute, or null when the type has none.
	 */
	Geometry getDefaultGeometry();

	void setDefaultGeometry(Geometry geometry) throws IllegalAttributeException;

	/**
	 * The envelope of the default geometry; an empty envelope when there is none.
	 */
	Envelope getBounds();
}
