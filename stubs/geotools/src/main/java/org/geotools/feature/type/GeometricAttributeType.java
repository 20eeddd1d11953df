/* Stand-in for GeoTools 2.4's org.geotools.feature.type.GeometricAttributeType, written from this program's callers. */
package org.geotools.feature.type;

import org.geotools.feature.DefaultAttributeType;
import org.geotools.feature.GeometryAttributeType;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * An attribute holding a JTS geometry of the given class, in a coordinate system.
 */
public class GeometricAttributeType extends DefaultAttributeType implements GeometryAttributeType {

	private final CoordinateReferenceSystem crs;

	/**
	 * min and max are the occurrences of the attribute; a feature here holds each attribute once.
	 */
	public GeometricAttributeType(String name, Class binding, boolean nillable, int min, int max, Object defaultValue,
			CoordinateReferenceSystem crs, Filter restriction) {
		super(name, binding, nillable, restriction, defaultValue);
		this.crs = crs;
	}

	public CoordinateReferenceSystem getCoordinateSystem() {
		return crs;
	}
}
