package ncsa.gis.test;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;

/**
 * Local repositories for the tests of every module (published in the ncsa.gis test-jar): one in a
 * folder, and the cache repository the program registers when it starts.
 */
public class LocalRepositories
{
	/**
	 * A local repository keeping its datasets in the folder, connected as the new-repository wizard
	 * has it done.
	 */
	public static LocalRepository open(File location)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, location.getPath());
		LocalRepository repository = new LocalRepository();
		assertTrue(repository.initializeConnection(params));
		return repository;
	}

	/**
	 * A local repository in the folder, registered as the cache repository.
	 */
	public static LocalRepository cache(File location)
	{
		LocalRepository cache = open(location);
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
		return cache;
	}

	/**
	 * Stores the dataset in the repository, as a scenario's datasets are kept.
	 * 
	 * @return the dataset as the repository gives it back
	 */
	public static Dataset store(LocalRepository repository, Dataset dataset) throws Exception
	{
		return repository.retrieveDataset(repository.ingest(null, dataset, null), new FakeProgressMonitor(), null);
	}
}
