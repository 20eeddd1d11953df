package ncsa.gis.repositories.sam.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.DatasetId;
import ncsa.tools.test.PluginRegistry;

import org.geotools.data.FeatureStore;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * The SAM repository against the local WebDAV server (057_cmcs's webdav-server.sh; address in the
 * system property cmcs.webdav.server, default http://127.0.0.1:8088). Skipped when it does not answer.
 */
public class SamRepositoryTest
{
	private static final String SERVER = System.getProperty("cmcs.webdav.server", "http://127.0.0.1:8088");

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception
	{
		URL url = new URL(SERVER);
		Socket socket = new Socket();
		boolean up = false;
		try {
			socket.connect(new InetSocketAddress(url.getHost(), url.getPort()), 2000);
			up = true;
		} catch (IOException e) {
			// not running: the tests are skipped
		} finally {
			socket.close();
		}
		Assume.assumeTrue("no WebDAV server at " + SERVER, up);

		PluginRegistry.install();
		// as the program's start does: manager state and the local cache repository
		RepositoryManager.getInstance().setStateLocation(folder.newFolder("state").getPath());
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, folder.newFolder("cache").getPath());
		LocalRepository cache = new LocalRepository();
		cache.initializeConnection(params);
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
	}

	private static Map<String, String> connection(String area, String user, String password)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put(SamRepository.PARAM_LOCATION, SERVER + area + "t" + System.nanoTime());
		if (user != null) {
			params.put(SamRepository.PARAM_USERNAME, user);
			params.put(SamRepository.PARAM_PASSWORD, password);
		}
		return params;
	}

	/** A shapefile ingested into a local repository in a temp folder, as the ingest wizard does. */
	private FeatureDataset localDataset() throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, folder.newFolder().getPath());
		LocalRepository local = new LocalRepository();
		assertTrue(local.initializeConnection(params));

		GeometryFactory gf = new GeometryFactory();
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
			AttributeTypeFactory.newAttributeType("geom", Point.class),
			AttributeTypeFactory.newAttributeType("name", String.class, true, 20) }, "sites");
		File shp = new File(folder.newFolder(), "sites.shp");
		ShapefileDataStore store = new ShapefileDataStore(shp.toURI().toURL());
		store.createSchema(type);
		FeatureCollection features = FeatureCollections.newCollection();
		features.add(type.create(new Object[] { gf.createPoint(new Coordinate(-90.0, 38.0)), "school" }));
		features.add(type.create(new Object[] { gf.createPoint(new Coordinate(-89.5, 37.5)), "hospital" }));
		((FeatureStore) store.getFeatureSource(store.getTypeNames()[0])).addFeatures(features);

		GISDatasetProperties properties = new GISDatasetProperties();
		properties.setName("Test sites");
		properties.setTypeId("ncsa.gis.schemas.anonymousPoint.v.1.0");
		properties.setDataFormat("shapefile");
		properties.setGeometryType("Point");
		properties.setFeatureTypeName(store.getTypeNames()[0]);
		properties.setMapping(new AttributeMap(SchemaProvider.getSchemaDescriptor(properties.getTypeId())));
		List<URI> files = new ArrayList<URI>();
		for (String extension : new String[] { "shp", "shx", "dbf" }) {
			files.add(new File(shp.getParentFile(), "sites." + extension).toURI());
		}
		DatasetId id = local.ingest(properties, store, files, new FakeProgressMonitor());
		return (FeatureDataset) local.retrieveDataset(id, new FakeProgressMonitor(), null);
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Test
	public void publishedDatasetIsListedAndFetchedBack() throws Exception
	{
		// connected as the new-repository wizard does, by the type registered in plugin.xml; with a
		// username, so it is writable (the repository reads with plain URLs, so the area must be
		// readable without one)
		RepositoryManager manager = RepositoryManager.getInstance();
		assertTrue(manager.createRepository("webdav", "SAMRepository", connection("/dav/", "cmcs", "cmcs-test")));
		SamRepository repository = (SamRepository) manager.getRepository("webdav");
		assertTrue(repository.isWritable());

		// published as PublishDatasetJob does
		DatasetId id = repository.ingest(null, localDataset(), new FakeProgressMonitor());

		assertEquals(Collections.singletonList("ncsa.gis.schemas.anonymousPoint.v.1.0"), repository.listDatasetTypes());
		List<DatasetProperties> listed = repository.listAllDatasetProperties();
		assertEquals(1, listed.size());
		assertEquals("Test sites", listed.get(0).getName());

		// fetched from the server, not from the local copies the publishing left
		delete(manager.getCacheTempDir());
		assertTrue(repository.hasDataset(id));
		FeatureDataset fetched = (FeatureDataset) repository.retrieveDataset(id, new FakeProgressMonitor(), null);
		assertEquals("Test sites", fetched.getFriendlyName());
		List<String> names = new ArrayList<String>();
		for (Object o : fetched.getFeatures()) {
			names.add((String) ((Feature) o).getAttribute("name"));
		}
		Collections.sort(names);
		assertEquals("[hospital, school]", names.toString());
	}

	@Test
	public void credentialsDecideConnectingAndWriting() throws Exception
	{
		// the wizard passes empty fields for an anonymous connection: read-only
		Repository anonymous = new SamRepository();
		assertTrue(anonymous.initializeConnection(connection("/dav/", "", "")));
		assertFalse(anonymous.isWritable());

		assertFalse(new SamRepository().initializeConnection(connection("/secure/", "cmcs", "wrong")));
		assertFalse(new SamRepository().initializeConnection(connection("/secure/", "cmcs", "")));
	}
}
