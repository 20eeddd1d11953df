/*
 * Runs the Rix building liquefaction task as an analysis. initialize pulls buildings, geology, a
 * hazard raster, LPI coefficient and magnitude scaling tables, and a result name from the
 * inherited parameter map. execute runs the task and getResults returns its output map. Every
 * parameter is read without a presence check, so all six are required before execute.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.RixBuildingLiquefactionTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class RixBuildingLiquefactionAnalysis extends Analysis {
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public static final String ID = RixBuildingLiquefactionAnalysis.class.getName();
	private RixBuildingLiquefactionTask task;
	
	public RixBuildingLiquefactionAnalysis() {
		task = new RixBuildingLiquefactionTask();
	}
	
	@Override
	public void execute(IProgressMonitor monitor) {
		try {
			task.execute(monitor);
		} catch (TaskException e) {
			// Errors are logged and swallowed, and the caller gets whatever results the task
			// holds.
			logger.error("Error executing liquefaction analysis", e);
		}
	}
	
	@Override
	public Map<String, Dataset> getResults() {
		return task.getResults();
	}
	
	@Override
	public void initialize(IProgressMonitor monitor) {
		// Six inputs at 10 units each account for the full 60 declared here.
		monitor.beginTask("Initializing", 60);
		task.setBuildings((FeatureDataset)map.get("buildings").getActualValue());
		monitor.worked(10);
		task.setGeology((FeatureDataset)map.get("geology").getActualValue());
		monitor.worked(10);
		task.setHazard((RasterDataset)map.get("hazard").getActualValue());
		monitor.worked(10);
		task.setLPICoefficientTable((TableDataset)map.get("lpicoefficients").getActualValue());
		monitor.worked(10);
		task.setMagnitudeScalingTable((TableDataset)map.get("magscaling").getActualValue());
		monitor.worked(10);
		task.setResultName((String)map.get("resultName").getActualValue());
		monitor.worked(10);
	}
}
