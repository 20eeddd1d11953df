/*
 * Describes the JTS LineString geometry: a default style with a single line symbolizer, the type
 * name "LineString", the JTS class used for matching, and the anonymous line schema id.
 */
package ncsa.gis.geometries;

import com.vividsolutions.jts.geom.LineString;

import ncsa.gis.Geometry;

import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

public class Line implements Geometry {

	@Override
	public Style getDefaultStyle() {

		final StyleBuilder sBuilder = new StyleBuilder();
		return sBuilder.createStyle( sBuilder.createLineSymbolizer());

	}

	@Override
	public String getGeometryType() {
		return "LineString";
	}

	@Override
	public Class getShapefileGeotype() {
		// GeometryUtil compares a candidate attribute type, or its binding, against this class to
		// select this geometry's tag.
		return LineString.class;
	}

	@Override
	public String getDefaultTypeId() {
		return "ncsa.gis.schemas.anonymousLine.v.1.0";
	}

}
