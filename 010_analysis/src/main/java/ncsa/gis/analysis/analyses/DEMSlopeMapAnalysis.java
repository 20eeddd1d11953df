/*
 * Runs a DEMSlopeMapTask as an Analysis. initialize copies the elevation raster, the result name
 * and the slope method from the inherited parameter map into the task. execute runs the task, and
 * getResults hands back its results. Because the task receives its inputs only during initialize,
 * that call must come first.
 */
package ncsa.gis.analysis.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.tasks.DEMSlopeMapTask;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Used to generate Slope maps from a Digital Elevation Model
 *
 */
public class DEMSlopeMapAnalysis extends Analysis 
{
	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = DEMSlopeMapAnalysis.class.getName();
	
	/**
	 * One task instance lives as long as the analysis, so the inputs set by initialize are the
	 * ones execute uses.
	 */
	private DEMSlopeMapTask task = new DEMSlopeMapTask();
	
	/**
	 * @see ncsa.gis.types.Analysis#execute(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void execute(IProgressMonitor progressMonitor) {
		// A TaskException is logged and rethrown unchecked, so execute does not return normally
		// when the task fails.
		try {
			task.execute(progressMonitor);
		} catch (TaskException e) {
			logger.error("Error executing slope map task.", e);
			throw new RuntimeException("Error executing slope map task.", e);
		}
	}

	/**
	 * @see ncsa.gis.types.Analysis#getResults()
	 */
	@Override
	public Map<String, Dataset> getResults() 
	{
		return task.getResults();
	}


	/**
	 * @see ncsa.gis.types.Analysis#initialize(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void initialize(IProgressMonitor progressMonitor) 
	{
		// The monitor is given thirty units, ten for each parameter copied into the task, so it
		// reaches its full count before done is called.
		progressMonitor.beginTask(Messages.getString("analyses.initializing"), 30);
		
		task.setElevationDataset((RasterDataset) map.get("elevationmap").getActualValue());
		progressMonitor.worked(10);
		
		task.setResultName((String) map.get("resultName").getActualValue());
		progressMonitor.worked(10);
		
		task.setSlopeMethod((String) map.get("slopemethod").getActualValue());
		progressMonitor.worked(10);
		
		progressMonitor.done();		
	}

}
