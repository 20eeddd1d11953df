/*
 * Runs an Analysis in an Eclipse job: it calls prepare, initialize and execute in that order, each
 * with its own share of the progress bar. It then gives each renderable result a style and adds
 * every result to the scenario. A dataset that cannot be added ends the job with an ERROR status.
 */
package ncsa.gis.jobs;

import ncsa.gis.Dataset;
import ncsa.gis.Messages;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class AnalysisJob extends Job {
	private final Logger logger = Logger.getLogger( this.getClass());

	/**
	 * The sub-monitor shares below, 100, 200 and 700, add up to this total, so the bar is full
	 * once execute has finished.
	 */
	private static final int totalWork = 1000;
	private final Analysis analysis;
	private final Scenario scenario;

	public AnalysisJob( String name, Scenario scenario, Analysis analysis) {
		super( name);
		this.scenario = scenario;
		this.analysis = analysis;
	}

	@Override
	protected IStatus run( IProgressMonitor monitor) {
		try {
			monitor.beginTask( Messages.getString( "AnalysisJob.0") + //$NON-NLS-1$
					this.analysis.getName(), totalWork); //$NON-NLS-1$
			// Results are read only after all three phases have run.
			this.analysis.prepare( new SubProgressMonitor( monitor, 100));
			this.analysis.initialize( new SubProgressMonitor( monitor, 200));
			this.analysis.execute( new SubProgressMonitor( monitor, 700));
			// Only DatasetAdditionException is caught. It stops the loop at the first failing
			// dataset, and the job reports an error status.
			for ( final Dataset set : this.analysis.getResults().values()) {
				if ( set instanceof RenderableDataset) {
					final RenderableDataset rd = (RenderableDataset) set;
					// The style is set before the dataset reaches the scenario, so the scenario
					// receives it already styled.
					rd.setStyle( StyleProvider.createStyle( rd));
				}
				this.scenario.addDataset( set);
			}
		} catch ( DatasetAdditionException e) {
			logger.error( "Failed to add dataset", e); //$NON-NLS-1$
			return new Status( IStatus.ERROR, this.getClass().getName(), "Failed to add dataset", e); //$NON-NLS-1$
		}finally{
			// Runs on the error return as well as the normal path, and before any other exception
			// leaves the method.
			monitor.done();
		}
		return Status.OK_STATUS;
	}
}
