/*
 * Publishes one dataset in a background job by handing it to the ingestor given at construction,
 * using the dataset's own properties.
 */
package ncsa.gis.jobs;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.Messages;
import ncsa.gis.exceptions.DataIngestException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PublishDatasetJob extends Job {
	private final Logger logger = Logger.getLogger( this.getClass());
	private final Dataset dataset;
	private final DatasetIngestor ingestor;

	public PublishDatasetJob(Dataset dataset, DatasetIngestor ingestor) {
		super( Messages.getString("PublishDatasetJob.0")); //$NON-NLS-1$
		this.dataset = dataset;
		this.ingestor = ingestor;
	}

	@Override
	protected IStatus run( IProgressMonitor monitor) {
		monitor.beginTask(Messages.getString("PublishDatasetJob.0"), 100); //$NON-NLS-1$
		try {
			// Null properties are passed, so the ingestor has to work from the dataset alone.
			this.ingestor.ingest( null, dataset, monitor);
		} catch ( DataIngestException e) {
			// An ingest failure is only logged; the job still returns OK, so its status does not
			// show whether publishing worked.
			this.logger.error( e);
		}
		// All 100 units are reported in one step after ingest, whatever the outcome.
		monitor.worked( 100);
		monitor.done();
		return Status.OK_STATUS;
	}

}
