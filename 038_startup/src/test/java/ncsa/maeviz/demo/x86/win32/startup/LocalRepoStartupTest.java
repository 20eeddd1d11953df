/*
 * Checks that the early-startup hook registers a local-type repository named Local Repository at
 * the folder the system property names, and creates a datasets directory inside it. The plugin
 * registry is installed and the repository manager's state location is put in a temporary folder
 * once, before the test.
 */
package ncsa.maeviz.demo.x86.win32.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import ncsa.gis.Repository;
import ncsa.gis.managers.RepositoryManager;
import ncsa.tools.test.PluginRegistry;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalRepoStartupTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception
	{
		PluginRegistry.install();
		RepositoryManager.getInstance().setStateLocation(folder.newFolder("state").getPath());
	}

	@Test
	public void startupConnectsTheLocalRepositoryTheSettingNames() throws Exception
	{
		File location = new File(folder.getRoot(), "repository");
		// The property is set before earlyStartup runs, as the later assertions expect that
		// location.
		System.setProperty("ncsa.maeviz.localRepository", location.getPath());

		new LocalRepoStartup().earlyStartup();

		Repository repository = RepositoryManager.getInstance().getRepository("Local Repository");
		assertNotNull(repository);
		assertEquals("localRepository", repository.getRepositoryType());
		assertEquals(location.getPath(), repository.getConnectionParameters().get("Location"));
		// The directory is not created by the test, so its presence shows startup made it.
		assertTrue(new File(location, "datasets").isDirectory());
	}
}
