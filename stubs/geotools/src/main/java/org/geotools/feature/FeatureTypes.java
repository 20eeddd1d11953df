/* Stand-in for GeoTools 2.4's org.geotools.feature.FeatureTypes, written from this program's callers. */
package org.geotools.feature;

import org.geotools.factory.FactoryConfigurationError;

/**
 * Feature type helpers.
 */
public class FeatureTypes {

	private FeatureTypes() {
	}

	public static FeatureType newFeatureType(AttributeType[] types, String name) throws SchemaException, FactoryConfigurationError {
		return FeatureTypeBuilder.newFeatureType(types, name);
	}

	/**
	 * The longest text a value of the attribute may have, or -1 when there is no such limit.
	 */
	public static int getFieldLength(AttributeType type) {
		if (type.getRestriction() instanceof LengthRestriction) {
			return ((LengthRestriction) type.getRestriction()).getLength();
		}
		return -1;
	}
}
