package ncsa.gis.tasks;

import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * {@link Task} implementation for reading a dataset from some repository.
 * It just locates and uses the {@link Repository} object registered with
 * the {@link RepositoryManager}.
 * 
 */
public class ReadFromRepositoryTask extends DatasetResultTask {	
	
    /**
     * Data set ID to create the dataset object from.
     */
	private DatasetId dataId;
	/**
	 * Handed unchanged to the repository manager on each execute.
	 */
	private final Scenario scenario;


	/**
	 * The constructor that takes the DatasetID 
	 * 
	 * @param dataId The data set id
	 */
	public ReadFromRepositoryTask(DatasetId dataId, Scenario scenario) {

		this.dataId = dataId;
		this.scenario = scenario;
	}
	

	/**
	 * @see ncsa.gis.types.Task#execute(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor) throws TaskException {


        try {
            
            // The caller's monitor is passed straight through; this task begins no work units of
            // its own.
            dataset = RepositoryManager.getInstance().retrieveDataset(dataId,
                    monitor,scenario);


		} catch (Throwable e) {
			// The cause is kept for getThrowable as well as wrapped, so a caller holding the task
			// can still see it after the exception.
			throwable = e;
			String msg = "Failed to create data set from id: " + dataId;
			throw new TaskException(msg, e);
		}
	}


	/**
	 * Get the DatasetID for this task.
	 *  
	 * @return The dataset ID
	 */
	public DatasetId getDataId() {
		return dataId;
	}

	/**
	 * Set the dataset ID
	 * 
	 * @param dataId The dataset ID to set
	 */
	public void setDataId(DatasetId dataId) {
		this.dataId = dataId;
	}


}
