/*
 * Describes the JTS Polygon geometry with a polygon-symbolizer default style, its type name, the
 * matching JTS class, and the polygon schema id.
 */
package ncsa.gis.geometries;

import ncsa.gis.Geometry;

import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

public class Polygon implements Geometry {

	@Override
	public Style getDefaultStyle() {
		final StyleBuilder sBuilder = new StyleBuilder();
		return sBuilder.createStyle( sBuilder.createPolygonSymbolizer());
	}

	@Override
	public String getGeometryType() {
		return "Polygon";
	}

	@Override
	public Class getShapefileGeotype() {
		// Written out in full because the simple name Polygon refers to this class.
		return com.vividsolutions.jts.geom.Polygon.class;
	}

	@Override
	public String getDefaultTypeId() {
		return "ncsa.gis.schemas.anonymousPolygon.v.1.0";

	}

}
