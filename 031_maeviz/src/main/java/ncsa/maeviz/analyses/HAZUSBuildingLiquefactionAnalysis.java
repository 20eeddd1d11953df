/*
 * Wraps a HAZUS building liquefaction task as an analysis. initialize copies the buildings, hazard
 * raster, geology, result name and an optional groundwater dataset from the inherited parameter
 * map into the task. execute then runs the task, and getResults hands back the task's own result
 * map. initialize has to run before execute so that the task has its inputs.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.HAZUSBuildingLiquefactionTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class HAZUSBuildingLiquefactionAnalysis extends Analysis {
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public static final String ID = HAZUSBuildingLiquefactionAnalysis.class.getName();
	private HAZUSBuildingLiquefactionTask task;
	
	public HAZUSBuildingLiquefactionAnalysis() {
		task = new HAZUSBuildingLiquefactionTask();
	}
	
	@Override
	public void execute(IProgressMonitor monitor) {
		try {
			task.execute(monitor);
		} catch (TaskException e) {
			// A failed run is logged rather than rethrown, so callers notice it only through
			// whatever getResults then returns.
			logger.error("Error executing hazus building liquefaction analysis.", e);
		}
	}
	
	@Override
	public Map<String, Dataset> getResults() {
		return task.getResults();
	}
	
	@Override
	public void initialize(IProgressMonitor monitor) {
		monitor.beginTask("Initializing", 50);
		
		task.setBuildings((FeatureDataset)map.get("buildings").getActualValue());
		monitor.worked(10);
		
		task.setHazard((RasterDataset)map.get("hazard").getActualValue());
		monitor.worked(10);
		
		task.setGeology((FeatureDataset)map.get("geology").getActualValue());
		task.setResultName((String)map.get("resultName").getActualValue());
		monitor.worked(10);
		
		if (map.containsKey("groundwaterdataset"))
			task.setGroundwaterDataset((FeatureDataset) map.get("groundwaterdataset").getActualValue());
		
		monitor.worked(10);
	}
}
