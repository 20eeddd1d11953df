package ncsa.gis.registry;

import ncsa.gis.tasks.DatasetResultTask;
import ncsa.gis.tasks.ReadFromRepositoryTask;
import ncsa.gis.types.DatasetId;

/**
 * Finds datasets by id for the program: the task it gives reads the dataset from the repository
 * that has it, the cache first (see RepositoryManager). An id holding only a recipe finds the
 * stored result of that recipe.
 */
public class Registry
{
	private static Registry instance;

	public static synchronized Registry getInstance()
	{
		if (instance == null) {
			instance = new Registry();
		}
		return instance;
	}

	/**
	 * @return a task that, once executed, holds the dataset.
	 */
	public DatasetResultTask findDataset(DatasetId id)
	{
		return new ReadFromRepositoryTask(id, null);
	}
}
