package ncsa.gis.jobs;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.Messages;
import ncsa.gis.SchemaProvider;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class AnalysisRecipeJob extends Job {
	private final Logger logger = Logger.getLogger( this.getClass());

	private static final int totalWork = 1000;
	private final Recipe recipe;
	private final Scenario scenario;
	/**
	 * Set while the job runs to the result the recipe asked for, if any, and
	 * can then be fetched by the caller.
	 */
	private Dataset requestedResult;

	/**
	 * The results that come out of this job
	 */
	private Map<String, Dataset> results = new HashMap<String, Dataset>();

	public AnalysisRecipeJob( String name, Scenario scenario, Recipe recipe) {
		super( name);
		this.scenario = scenario;
		this.recipe = recipe;
	}

	public Dataset getResultByName( String name) {
		return this.results.get( name);
	}

	public Dataset getRequestedResult() {
		return this.requestedResult;
	}

	/**
	 * Keeps only the first match. An explicit desired output name takes precedence over a result
	 * type, and the result type is compared against the schema type of the result's type id.
	 */
	private void setIfRequested( Dataset result, String resultName,
			Recipe hisRecipe) {
		if ( this.requestedResult != null)
			return;// we've already got one, and there'll only be one
		if ( result == null)
			return; // So we don't do any tests on null values

		// An empty desired-output string counts as unset, so matching falls through to the result
		// type.
		if ( hisRecipe.getDesiredOutput() != null
				&& hisRecipe.getDesiredOutput().length() > 0) {
			// If we requested this one, set it
			if ( hisRecipe.getDesiredOutput().equals( resultName)) {
				this.requestedResult = result;
			}
		} else if ( hisRecipe.getResultType() != null) {
			// If he wants a certain type, and this is that type, set it
			String typeId = result.getTypeId();
			SchemaDescriptor sd;
			try {
				sd = SchemaProvider.getSchemaDescriptor( typeId);
			} catch ( SchemaCreationException e) {
				// No schema for this type, so it can't match
				return;
			}
			String type = sd.getType();
			if ( hisRecipe.getResultType().equals( type)){
				this.requestedResult = result;
			}
		}
	}

	@Override
	protected IStatus run( IProgressMonitor monitor) {
		this.logger.debug( "Running...");
		String errorMessage = "";
		IStatus status = null;
		// Any failure in this phase is logged and ends the job with an ERROR status, so no
		// results are ingested.
		try {
			BaseDescriptor desc = BaseDescriptorHelper.getDescriptorById(
					recipe.getAnalysisId(), "ncsa.gis.analysis.gisAnalyses",
					BaseDescriptor.class);

			Analysis analysis = (Analysis) BaseDescriptorHelper.createNew( desc.getTag(),
					"ncsa.gis.analysis.gisAnalyses");

			// Work is split 100/200/700 across prepare, initialize and execute, adding up to
			// totalWork of 1000.
			monitor.beginTask( Messages.getString( "AnalysisRecipeJob.0") + //$NON-NLS-1$
					analysis.getName(), totalWork); //$NON-NLS-1$

			analysis.setParameters( recipe.getParameters());
			analysis.prepare( new SubProgressMonitor( monitor, 100));
			analysis.initialize( new SubProgressMonitor( monitor, 200));
			analysis.execute( new SubProgressMonitor( monitor, 700));
			// Reset only after execute succeeds, so a fresh run can pick a new requested result.
			this.requestedResult = null;
			this.results = analysis.getResults();
			errorMessage = analysis.getErrorMessage();
			
		} catch ( Throwable e) {
			this.logger.error( "Failed to run analysis", e); //$NON-NLS-1$
			status = new Status(IStatus.ERROR,"ncsa.gis",IStatus.ERROR,"Failed to run analysis",e);
			return status;
		}finally{
			monitor.done();
		}

		try {
			for ( String resultName : this.results.keySet()) {
				Dataset result = this.results.get( resultName);
				// A null result ends the job with an ERROR status carrying the analysis error
				// message. Results handled earlier stay cached and added.
				if (result == null){
									
					logger.debug("Result is null....");
					status = new Status(IStatus.ERROR,"ncsa.gis",IStatus.ERROR,errorMessage,null);
					return status;                   						

				}	

				DatasetId id = result.getDataId();
				if ( id == null) {
					id = new DatasetId();
				}

				setIfRequested( result, resultName, this.recipe);

				logger
						.debug( "Setting result type to: " + result.getTypeId()); //$NON-NLS-1$
				// Each result gets its own copy of the recipe, narrowed to its type and output
				// name, so its id describes only that output.
				Recipe resultRecipe = new Recipe( this.recipe);
				resultRecipe.setResultType( result.getTypeId());
				resultRecipe.setDesiredOutput( resultName);
				id.setRecipe( resultRecipe);
				result.setDataId( id);

				// Cache the result, then add it to the scenario
				DatasetIngestor ingestor = (DatasetIngestor) RepositoryManager.getInstance()
						.getCacheRepository();
				ingestor.ingest( null, result, monitor);
				// With no scenario the result is only cached.
				if ( this.scenario != null){
					this.scenario.addDataset( result);
				}
			}
		} catch ( Throwable e) {
			this.logger.error( "Failed to get results of analysis", e);
			monitor.done();
			// errorMessage stays empty if the first phase failed before the analysis error message
			// was read.
			status = new Status(IStatus.ERROR,"ncsa.gis",IStatus.ERROR,errorMessage,null);
			return status;   

		}finally{
			monitor.done();
		}		
		status = Status.OK_STATUS;
		return status;
	}
}
