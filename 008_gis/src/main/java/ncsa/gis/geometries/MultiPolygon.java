/*
 * Describes the JTS MultiPolygon geometry with a polygon-symbolizer default style, its type name,
 * the matching JTS class, and the anonymous polygon schema id.
 */
package ncsa.gis.geometries;

import ncsa.gis.Geometry;

import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

public class MultiPolygon implements Geometry {

	@Override
	public Style getDefaultStyle() {
		final StyleBuilder sBuilder = new StyleBuilder();
		return sBuilder.createStyle( sBuilder.createPolygonSymbolizer());
	}

	@Override
	public String getGeometryType() {
		return "MultiPolygon";
	}

	@Override
	public Class getShapefileGeotype() {
		// Fully qualified because this class's own simple name, MultiPolygon, shadows the JTS one.
		return com.vividsolutions.jts.geom.MultiPolygon.class;
	}

	@Override
	public String getDefaultTypeId() {
		return "ncsa.gis.schemas.anonymousPolygon.v.1.0";
	}

}
