/*
 * Tests a repository created by its type name, "postgis", against a live PostGIS server. The first
 * test is skipped unless the default connection map for "roi" connects. It then connects with
 * explicit parameters and finds "countygencon" among the datasets listed for the anonymous
 * multipolygon schema. It checks that the dataset exists, that its properties come back equal, and
 * that it reads as four MultiPolygon features. The second test aims at port 1 and expects a failed
 * connection that leaves the repository disabled and empty.
 */
package ncsa.gis.postgis.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Repository;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.postgis.utils.JdbcUtils;
import ncsa.gis.postgis.utils.PostGISUtils;
import ncsa.gis.repositories.BaseRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.tools.test.PluginRegistry;

import org.geotools.feature.Feature;
import org.geotools.feature.FeatureIterator;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vividsolutions.jts.geom.MultiPolygon;

/**
 * A PostGIS repository of the type registered in plugin.xml, against the local server that
 * 018_utils/src/test/resources/postgis/postgis-server.sh starts; skipped when it is not running.
 */
public class PostGISRepositoryTest
{
	/**
	 * The host can be overridden by the system property named by PostGISUtils.HOST_PROPERTY, and
	 * otherwise defaults to localhost.
	 */
	private static final String HOST = System.getProperty(PostGISUtils.HOST_PROPERTY, "localhost");

	/**
	 * Runs once, before any test, because both tests depend on the installed registry.
	 */
	@BeforeClass
	public static void registry()
	{
		PluginRegistry.install();
	}

	@Test
	public void tableIsReadAsDataset() throws Exception
	{
		// assumeTrue marks the test as skipped, not failed, when no server answers.
		assumeTrue("no PostGIS server on " + HOST,
			JdbcUtils.checkConnection(PostGISUtils.getDefaultConnectionMap("roi")));
		Map<String, String> params = new HashMap<String, String>();
		params.put("host", HOST);
		params.put("user", "dbuser");
		params.put("passwd", "PASSWORD_PLACEHOLDER");
		params.put("database", "roi");
		// Built through the type name, unlike the second test, which constructs PostGISRepository
		// directly.
		Repository repository = BaseRepository.createRepositoryOfType("postgis");
		assertTrue(repository.initializeConnection(params));

		DatasetProperties counties = null;
		// If no name matches, counties stays null and assertNotNull fails. If several names match,
		// the last one is kept.
		for (DatasetProperties properties : repository.listDatasetPropertiesForType(
			"ncsa.gis.schemas.anonymousMultiPolygon.v.1.0")) {
			if (properties.getName().equals("countygencon"))
				counties = properties;
		}
		assertNotNull(counties);
		assertTrue(repository.hasDataset(counties.getDatasetUniqueId()));
		// the repository view compares listed properties with equals, which reads the version
		assertEquals(counties, repository.retrievePropertiesFor(counties.getDatasetUniqueId()));
		FeatureDataset dataset = (FeatureDataset) repository.retrieveDataset(counties.getDatasetUniqueId(),
			new FakeProgressMonitor(), null);
		assertEquals("MultiPolygon", dataset.getFeatureGeometryType());
		FeatureIterator features = dataset.getFeatures().features();
		int count = 0;
		while (features.hasNext()) {
			Feature feature = features.next();
			assertTrue(feature.getDefaultGeometry() instanceof MultiPolygon);
			count++;
		}
		// The table is expected to hold exactly four features.
		assertEquals(4, count);
	}

	@Test
	public void unreachableDatabaseLeavesRepositoryDisabled()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("host", HOST);
		// No server is expected to listen on port 1, so initializeConnection should return false.
		params.put("port", "1");
		params.put("database", "roi");
		PostGISRepository repository = new PostGISRepository();
		assertFalse(repository.initializeConnection(params));
		assertTrue(repository.isDisabled());
		// Listing after a failed connection must give an empty collection rather than throw.
		assertTrue(repository.listAllDatasetProperties().isEmpty());
	}
}
