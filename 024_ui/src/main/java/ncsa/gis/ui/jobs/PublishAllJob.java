/*
 * Eclipse background job that copies every dataset listed in a source repository into a
 * destination repository. run walks the source's dataset properties and ticks the progress monitor
 * once per dataset. publishOne fetches each dataset through the Registry, waits for that fetch,
 * then schedules a separate PublishDatasetJob, so run can finish before the publishing itself is
 * done.
 */
package ncsa.gis.ui.jobs;

import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.jobs.PublishDatasetJob;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PublishAllJob extends Job
{
    final private Logger logger = Logger.getLogger(this.getClass());
    private final Repository source, destination;
    
    /**
     * Create a job that will publish all of the datasets in the
     * source repository to the destination repository.
     */
    public PublishAllJob(Repository source, Repository destination)
    {
        // The job name is the bundle message followed by the destination's friendly name, so
        // destination must be non-null here.
        super(Messages.getString("PublishAllJob.jobName") + destination.getFriendlyName());
        this.source = source;
        this.destination = destination;
    }
    
    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        List<DatasetProperties> allElements = source.listAllDatasetProperties();
        
        monitor.beginTask("Publishing all datasets to: " + destination.getFriendlyName(),
                allElements.size());
        
        // Failures are handled per dataset: a creation or ingest error is logged, the loop moves
        // on, and the monitor still advances, so the job reports OK even when some datasets fail.
        for (DatasetProperties properties : allElements)
        {
            try
            {
                publishOne(properties);
            }
            catch (DatasetCreationException dce)
            {
                logger.error (dce);
            } catch (DataIngestException dce)
            {
                logger.error (dce);
            }
            monitor.worked(1);
        }
        monitor.done();
        
        return Status.OK_STATUS;
    }

    protected void publishOne(DatasetProperties properties) 
        throws DatasetCreationException, DataIngestException
    {
        DatasetResultTask drt = Registry.getInstance().findDataset(properties.getDatasetUniqueId());

        /*
         * The dataset is loaded synchronously before it is published.
         */
        TaskManager.getInstance().launchJobAndWait(drt, "Retrieving dataset");
        // getDataset is read only after the wait, once the retrieval task has run.
        Dataset ds = drt.getDataset();
    
        if (ds == null)
        {
            logger.error("Dataset is null -- could not be loaded for publishing");
            return;
        }
        
        // Only ingestors can receive data; any other destination makes every dataset fail with a
        // DataIngestException, which run logs.
        if (destination instanceof DatasetIngestor)
        {
            PublishDatasetJob pdj = 
                new PublishDatasetJob(ds, (DatasetIngestor)destination);
            TaskManager.getInstance().scheduleJob(pdj);
        }
        else
            throw new DataIngestException("repository must be a dataset ingestor");
    }

}
