package ncsa.gis.tasks;

import ncsa.gis.Dataset;
import ncsa.gis.Messages;
import ncsa.gis.exceptions.TaskException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * {@link Task} (extends {@link DatasetResultTask}), set with an existing
 * dataset. This is used when we want to push an existing dataset through the
 * Task system.
 * 
 */
public class DummyDatasetResultTask extends DatasetResultTask {

    /** Constructor
     * 
     */
    public DummyDatasetResultTask(Dataset dataset) {

        // The result is fixed at construction, so getDataset works even before execute runs.
        this.dataset = dataset;
    }

    /**
     * @see ncsa.gis.types.Task#execute(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void execute(IProgressMonitor monitor) throws TaskException {

        // Progress is reported as one 5-unit step; nothing is loaded, and no listeners are
        // notified from execute.
        monitor.beginTask(Messages.getString("DummyDatasetResultTask.0"), 5); //$NON-NLS-1$

        monitor.worked(5);

        monitor.done();        
    }
}
