package ncsa.gis.repositories.sam.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.Member;
import ncsa.gis.Repository;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.DatasetId;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.test.PluginRegistry;

import org.geotools.feature.Feature;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
		LocalRepositories.cache(folder.newFolder("cache"));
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
		return Shapefiles.ingestSites(LocalRepositories.open(folder.newFolder()), folder.newFolder(), "Test sites");
	}

	@Test
	public void publishedDatasetIsListedAndFetchedBack() throws Exception
	{
		// connected as the new-repository wizard does, by the type registered in plugin.xml; with a
		// username, so it is writable, to the area that needs the login for reading too
		RepositoryManager manager = RepositoryManager.getInstance();
		assertTrue(manager.createRepository("webdav", "SAMRepository", connection("/secure/", "cmcs", "cmcs-test")));
		SamRepository repository = (SamRepository) manager.getRepository("webdav");
		assertTrue(repository.isWritable());

		// published as PublishDatasetJob does
		DatasetId id = repository.ingest(null, localDataset(), new FakeProgressMonitor());

		assertEquals(Collections.singletonList("ncsa.gis.schemas.anonymousPoint.v.1.0"), repository.listDatasetTypes());
		List<DatasetProperties> listed = repository.listAllDatasetProperties();
		assertEquals(1, listed.size());
		assertEquals("Test sites", listed.get(0).getName());

		// fetched from the server, not from the local copies the publishing left
		MiscUtils.deleteDir(manager.getCacheTempDir());
		assertTrue(repository.hasDataset(id));
		assertEquals("Test sites", repository.retrievePropertiesFor(id).getName());
		FeatureDataset fetched = (FeatureDataset) repository.retrieveDataset(id, new FakeProgressMonitor(), null);
		assertEquals("Test sites", fetched.getFriendlyName());
		List<String> names = new ArrayList<String>();
		for (Object o : fetched.getFeatures()) {
			names.add((String) ((Feature) o).getAttribute("name"));
		}
		Collections.sort(names);
		assertEquals("[hospital, school]", names.toString());
	}

	/** A view that refreshes when told of a deletion no longer lists the deleted dataset. */
	@Test
	public void deletedDatasetIsGoneWhenListenersAreTold() throws Exception
	{
		final SamRepository repository = new SamRepository();
		assertTrue(repository.initializeConnection(connection("/secure/", "cmcs", "cmcs-test")));
		repository.ingest(null, localDataset(), new FakeProgressMonitor());
		final List<Integer> listed = new ArrayList<Integer>();
		repository.addChangedListener(new MemberChangedListener() {
			public void changed(Member member)
			{
				listed.add(repository.listAllDatasetProperties().size());
			}
		});
		assertTrue(repository.deleteDataset(repository.listAllDatasetProperties().get(0)));
		assertEquals(Collections.singletonList(0), listed);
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
