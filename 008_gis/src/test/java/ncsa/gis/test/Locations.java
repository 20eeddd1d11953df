package ncsa.gis.test;

import java.util.List;

import ncsa.gis.locations.Location;

import org.geotools.feature.Feature;
import org.geotools.feature.FeatureIterator;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * What the tests of the location factories look up in the regions they list and the boundaries
 * they realize (published in the ncsa.gis test-jar).
 */
public class Locations
{
	/**
	 * The location of the short name, which must be among the locations.
	 */
	public static Location find(List<? extends Location> locations, String name)
	{
		for (Location location : locations) {
			if (location.getShortName().equals(name))
				return location;
		}
		throw new AssertionError(name + " is not in " + locations);
	}

	/**
	 * Whether the boundary of the location holds the point.
	 */
	public static boolean covers(Location location, double x, double y) throws Exception
	{
		Point point = new GeometryFactory().createPoint(new Coordinate(x, y));
		FeatureIterator features = location.getFeatureDataset().getFeatures().features();
		while (features.hasNext()) {
			Feature feature = features.next();
			if (feature.getDefaultGeometry().contains(point))
				return true;
		}
		return false;
	}
}
