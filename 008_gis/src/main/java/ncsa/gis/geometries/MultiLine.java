/*
 * Describes the JTS MultiLineString geometry with a line-symbolizer default style, its type name,
 * the matching JTS class, and a default schema id.
 */
package ncsa.gis.geometries;

import com.vividsolutions.jts.geom.MultiLineString;

import ncsa.gis.Geometry;

import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

public class MultiLine implements Geometry {

	@Override
	public Style getDefaultStyle() {

		final StyleBuilder sBuilder = new StyleBuilder();
		return sBuilder.createStyle( sBuilder.createLineSymbolizer());

	}

	@Override
	public String getGeometryType() {
		return "MultiLineString";
	}

	@Override
	public Class getShapefileGeotype() {
		return MultiLineString.class;
	}

	@Override
	public String getDefaultTypeId() {
		// The same id that Line returns, so single and multi line results get the same default
		// schema.
		return "ncsa.gis.schemas.anonymousLine.v.1.0";
	}

}
