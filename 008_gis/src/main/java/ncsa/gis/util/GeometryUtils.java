package ncsa.gis.util;

import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.referencing.operation.TransformException;

import com.vividsolutions.jts.geom.Point;

/**
 * Measurements on geometries in geographic coordinates.
 */
public class GeometryUtils
{
	/**
	 * @return the great circle distance between the points, longitude and latitude in WGS 84, in
	 *         kilometers.
	 */
	public static double computeDistance(Point from, Point to) throws TransformException
	{
		return JTS.orthodromicDistance(from.getCoordinate(), to.getCoordinate(), DefaultGeographicCRS.WGS84) / 1000;
	}
}
