/*
 * Checks that a scenario dataset ingested into a local repository, registered as the cache, can be
 * loaded back through the registry by its key alone. The manager's state and the cache both live
 * in the per-test temporary folder. A dataset wrapping a named scenario is ingested, then loaded
 * with an id whose first part is null, and its name, description and default-set key are compared.
 */
package ncsa.gis.datasets;

import static org.junit.Assert.assertEquals;

import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.tools.test.PluginRegistry;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A scenario published to a repository, as PublishScenario does, and loaded back by its id.
 */
public class ScenarioDatasetTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void registry()
	{
		// Runs once before the class's test, so the plugin registry is in place before anything is
		// ingested or loaded.
		PluginRegistry.install();
	}

	@Test
	public void publishedScenarioIsLoadedBack() throws Exception
	{
		// The state location is set first, in the folder the rule deletes after the test; the
		// cache repository is then opened in a subfolder of the same root.
		RepositoryManager.getInstance().setStateLocation(folder.getRoot().getPath());
		LocalRepository repository = LocalRepositories.cache(folder.newFolder("cache"));

		Scenario scenario = new Scenario();
		scenario.setName("Flood study");
		scenario.setDescription("Bridges near the river");
		scenario.setDefaultSetKey("river defaults");
		ScenarioDataset published = new ScenarioDataset();
		published.setScenario(scenario);
		published.setFriendlyName(scenario.getName());
		published.setTypeId("ncsa.gis.schemas.Scenarios.v.1.0");
		// A fresh, empty id goes in; ingest returns the id the repository assigns, which is used
		// below.
		published.setDataId(new DatasetId());
		DatasetId id = repository.ingest(null, published, new FakeProgressMonitor());

		// Only the key of the returned id is reused, with a null first part, so the load does not
		// go through the repository object held here.
		ScenarioDataset loaded = (ScenarioDataset) RegistryHelper.loadDataset(new DatasetId(null, id.getKey()));
		assertEquals("Flood study", loaded.getFriendlyName());
		assertEquals("Bridges near the river", loaded.getScenario().getDescription());
		assertEquals("river defaults", loaded.getScenario().getDefaultSetKey());
	}
}
