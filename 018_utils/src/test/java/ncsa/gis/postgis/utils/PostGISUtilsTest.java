package ncsa.gis.postgis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.geotools.data.FeatureSource;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureIterator;
import org.junit.Test;

import com.vividsolutions.jts.geom.Point;

/**
 * The table the PostGIS sample handler shows, read over the default connection map from the local
 * server that src/test/resources/postgis/postgis-server.sh starts; skipped when it is not running.
 */
public class PostGISUtilsTest
{
	@Test
	public void defaultConnectionReadsTableWithGeometries() throws Exception
	{
		assumeTrue("no PostGIS server on " + System.getProperty(PostGISUtils.HOST_PROPERTY, "localhost"),
			JdbcUtils.checkConnection(PostGISUtils.getDefaultConnectionMap("roi")));

		FeatureSource source = PostGISUtils.connect("hzpolicestation");

		FeatureIterator features = source.getFeatures().features();
		int count = 0;
		while (features.hasNext()) {
			Feature feature = features.next();
			assertTrue(feature.getDefaultGeometry() instanceof Point);
			count++;
		}
		assertEquals(4, count);
	}
}
