package ncsa.gis.test;

import java.io.File;

import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.Scenario;

/**
 * The managers of the program around the tests of its screens (published in the ncsa.gis
 * test-jar): their state in a folder, the cache repository, and scenarios.
 */
public class Scenarios
{
	/**
	 * Keeps the state of the repository and scenario managers in the folder, and registers a cache
	 * repository in its cache folder.
	 * 
	 * @return the cache repository
	 */
	public static LocalRepository start(File stateFolder)
	{
		RepositoryManager.getInstance().setStateLocation(stateFolder.getPath());
		ScenarioManager.getScenarioManager().setStateLocation(stateFolder.getPath());
		return LocalRepositories.cache(new File(stateFolder, "cache"));
	}

	/**
	 * A new scenario of the name, with no datasets, added to the scenario manager and realized.
	 */
	public static Scenario add(String name) throws Exception
	{
		Scenario scenario = new Scenario();
		scenario.setName(name);
		ScenarioManager.getScenarioManager().addScenario(scenario);
		scenario.realizeAndWait();
		return scenario;
	}
}
