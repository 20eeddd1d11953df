package ncsa.gis.registry;

import ncsa.gis.Dataset;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Loads a dataset from the repositories at once, on the calling thread.
 */
public class RegistryHelper
{
	public static Dataset loadDataset(DatasetId id) throws DatasetCreationException
	{
		return loadDataset(null, id);
	}

	public static Dataset loadDataset(Scenario scenario, DatasetId id) throws DatasetCreationException
	{
		return loadDataset(scenario, id, new FakeProgressMonitor());
	}

	/**
	 * @param scenario the scenario the dataset is loaded for; may be null
	 */
	public static Dataset loadDataset(Scenario scenario, DatasetId id, IProgressMonitor monitor)
		throws DatasetCreationException
	{
		return RepositoryManager.getInstance().retrieveDataset(id, monitor, scenario);
	}
}
