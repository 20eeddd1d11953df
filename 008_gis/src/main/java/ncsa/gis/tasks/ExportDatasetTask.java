package ncsa.gis.tasks;

import ncsa.gis.Dataset;
import ncsa.gis.Messages;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.DatasetId;
import ncsa.gis.util.FactoryUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Task that makes sure a dataset exists locally, then hands it to its format's factory for export.
 */
public class ExportDatasetTask extends DatasetResultTask {

    // if true, when doing an export of a FeatureDataset, the 
    // applicable filters will be applied to the dataset before it is exported
    private final boolean useFilters;

    
    // base directory for the export
    private final String baseDirectory;
    
    // optional file name
    private final String fileName;

    // logger
    private final Logger logger = Logger.getLogger(getClass());

    // link to dataset
    private Dataset dataset;

   
    public ExportDatasetTask(Dataset dataset, String baseDirectory, String fileName, boolean useFilters)
    {
        this.dataset = dataset;
        this.baseDirectory = baseDirectory;
        this.fileName = fileName;
        this.useFilters = useFilters;
    }

    /**
     * @see ncsa.gis.types.Task#execute(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void execute(IProgressMonitor monitor) throws TaskException {

        DatasetId dataId = dataset.getDataId();
        logger.debug("Reading ID: " + dataId);

        try {
            // Progress plan out of 100: 25 for the local lookup, 25 after the optional retrieval,
            // and 50 for the export itself.
            monitor.beginTask(Messages.getString("ExportDatasetTask.progress"), 100); //$NON-NLS-1$

            // see if the data set is already on the local filesystem
            LocalRepository localRepository = RepositoryManager.getInstance().findLocalDataset(dataId);
            monitor.worked(25);

            // not found. retrieve it
            if(localRepository == null)
            {
                RepositoryManager.getInstance().retrieveDataset(dataId, new SubProgressMonitor(monitor, 25),null);
                // Looks the dataset up again after retrieval so the export reads from the local
                // copy the retrieval produced.
                localRepository = RepositoryManager.getInstance().findLocalDataset(dataId);
            } else {
                monitor.worked(25);
            }

            FactoryUtils.getFactoryForDataset(dataset).exportDataset(new SubProgressMonitor(monitor, 50),localRepository, dataset,baseDirectory,fileName,useFilters);

        } catch (Throwable e) {
            // Any failure, including an unchecked one, reaches the caller as a TaskException with
            // the cause kept.
            throw new TaskException("Failed to export dataset", e);
        }
    }

   
}
