/*
 * Checks a hazard raster at one point by handing the raster, a latitude and a longitude from the
 * inherited parameter map to a hazard validation task. The task runs on execute and its results
 * are exposed through getResults.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.HazardValidationTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class ValidateHazard extends Analysis {
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public static final String ID = ValidateHazard.class.getName();
	private HazardValidationTask hazardValidationTask;
	
	public ValidateHazard() {
		hazardValidationTask = new HazardValidationTask();
	}
	
	@Override
	public void execute(IProgressMonitor monitor) {
		try {
			hazardValidationTask.execute(monitor);
		} catch (TaskException e) {
			// Only the exception object is logged, with no message, and the caller sees no
			// failure.
			this.logger.error(e);
		}
	}
	
	@Override
	public Map<String, Dataset> getResults() {
		return hazardValidationTask.getResults();
	}
	
	@Override
	public void initialize(IProgressMonitor monitor) {
		monitor.beginTask("initializing", 30);
		hazardValidationTask.setHazard((RasterDataset)map.get("hazard").getActualValue());
		hazardValidationTask.setLatitude((Double)map.get("latitude").getActualValue());
		hazardValidationTask.setLongitude((Double)map.get("longitude").getActualValue());
		// All inputs are set in one step, so the monitor is closed outright instead of advanced.
		monitor.done();
	}
}
