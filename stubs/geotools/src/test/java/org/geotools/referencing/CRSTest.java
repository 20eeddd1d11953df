package org.geotools.referencing;

import static org.junit.Assert.assertEquals;

import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.junit.Test;
import org.opengis.referencing.operation.MathTransform;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

public class CRSTest {

	/**
	 * The area of a one-degree cell in BC Albers (EPSG:3005) is its true area on the ellipsoid,
	 * about 7,890 km2 between 50 and 51 degrees north.
	 */
	@Test
	public void albersKeepsAreas() throws Exception {
		MathTransform mt = new DefaultCoordinateOperationFactory().createOperation(DefaultGeographicCRS.WGS84,
				CRS.decode("EPSG:3005")).getMathTransform();
		Geometry cell = new GeometryFactory().toGeometry(new Envelope(-124, -123, 50, 51));
		double area = JTS.transform(cell, mt).getArea();
		assertEquals(7.89e9, area, 0.005 * 7.89e9);
	}

	/** One degree of longitude along the equator is 111,319.49 m on WGS 84. */
	@Test
	public void orthodromicDistanceIsMeasuredOnTheEllipsoid() throws Exception {
		double d = JTS.orthodromicDistance(new Coordinate(10, 0), new Coordinate(11, 0), DefaultGeographicCRS.WGS84);
		assertEquals(111319.49, d, 0.01);
	}
}
