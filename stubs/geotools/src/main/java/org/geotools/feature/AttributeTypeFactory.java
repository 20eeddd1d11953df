/* Stand-in for GeoTools 2.4's org.geotools.feature.AttributeTypeFactory, written from this program's callers. */
package org.geotools.feature;

import org.geotools.feature.type.GeometricAttributeType;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import com.vividsolutions.jts.geom.Geometry;

/**
 * Makes attribute types. A geometry class gives a GeometryAttributeType. Unless told otherwise an
 * attribute is nillable.
 */
public class AttributeTypeFactory {

	private AttributeTypeFactory() {
	}

	public static AttributeType newAttributeType(String name, Class clazz) {
		return newAttributeType(name, clazz, true, null, null, null);
	}

	public static AttributeType newAttributeType(String name, Class clazz, boolean isNillable) {
		return newAttributeType(name, clazz, isNillable, null, null, null);
	}

	/**
	 * fieldLength is the longest text a value may have, as a shapefile stores it.
	 */
	public static AttributeType newAttributeType(String name, Class clazz, boolean isNillable, int fieldLength) {
		return newAttributeType(name, clazz, isNillable, fieldLength, null);
	}

	public static AttributeType newAttributeType(String name, Class clazz, boolean isNillable, int fieldLength, Object defaultValue) {
		return newAttributeType(name, clazz, isNillable, new LengthRestriction(fieldLength), defaultValue, null);
	}

	/**
	 * For a geometry class the metadata is its CoordinateReferenceSystem, when it is one.
	 */
	public static AttributeType newAttributeType(String name, Class clazz, boolean isNillable, Filter restriction,
			Object defaultValue, Object metaData) {
		if (clazz != null && Geometry.class.isAssignableFrom(clazz)) {
			CoordinateReferenceSystem crs = metaData instanceof CoordinateReferenceSystem ? (CoordinateReferenceSystem) metaData : null;
			return new GeometricAttributeType(name, clazz, isNillable, 1, 1, defaultValue, crs, restriction);
		}
		return new DefaultAttributeType(name, clazz, isNillable, restriction, defaultValue);
	}
}
