/* Stand-in for GeoTools 2.4's org.geotools.data.DataUtilities, written from this program's callers. */
package org.geotools.data;

import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.feature.IllegalAttributeException;

/**
 * Feature and schema helpers.
 */
public class DataUtilities {

	private DataUtilities() {
	}

	/**
	 * A new feature of the type holding each attribute's default value.
	 */
	public static Feature template(FeatureType featureType) throws IllegalAttributeException {
		return featureType.create(null);
	}

	/**
	 * The schema as text: "name:Class" per attribute, comma separated, with * before the default
	 * geometry, e.g. "*the_geom:Point,NAME:String".
	 */
	public static String spec(FeatureType featureType) {
		AttributeType[] types = featureType.getAttributeTypes();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			if (types[i] == featureType.getDefaultGeometry()) {
				sb.append('*');
			}
			String className = types[i].getBinding().getName();
			sb.append(types[i].getName()).append(':').append(className.substring(className.lastIndexOf('.') + 1));
		}
		return sb.toString();
	}

	/**
	 * A feature source reading the collection.
	 */
	public static FeatureSource source(FeatureCollection collection) {
		return new CollectionDataStore(collection).getFeatureSource();
	}
}
