/* Stand-in for GeoTools 2.4's org.geotools.feature.GeometryAttributeType, written from this program's callers. */
package org.geotools.feature;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * An attribute holding a JTS geometry, with the coordinate system the geometry is in.
 */
public interface GeometryAttributeType extends AttributeType {

	CoordinateReferenceSystem getCoordinateSystem();
}
