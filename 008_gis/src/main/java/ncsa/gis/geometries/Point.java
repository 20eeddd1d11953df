/*
 * Describes the JTS Point geometry: a default style with a single point symbolizer, the type name
 * "Point", the JTS class used for matching, and the anonymous point schema id.
 */
package ncsa.gis.geometries;

import ncsa.gis.Geometry;

import org.apache.log4j.Logger;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

public class Point implements Geometry {
	private final Logger logger = Logger.getLogger( this.getClass());

	@Override
	public Style getDefaultStyle() {

		final StyleBuilder sBuilder = new StyleBuilder();
		return sBuilder.createStyle( sBuilder.createPointSymbolizer());
	}

	@Override
	public String getGeometryType() {
		return "Point";
	}

	@Override
	public Class getShapefileGeotype() {
		// Fully qualified because this class is itself named Point.
		return com.vividsolutions.jts.geom.Point.class;
	}

	@Override
	public String getDefaultTypeId() {
		return "ncsa.gis.schemas.anonymousPoint.v.1.0";
	}

}
