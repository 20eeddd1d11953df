/*
 * Liquefaction potential index analysis that copies the wizard's parameters onto one ComputeLPI
 * task in initialize, runs that task in execute and hands back the task's own results. initialize
 * must run first, because execute and getResults use only the state set on the task.
 */
package ncsa.maeviz.hazard.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.hazard.tasks.ComputeLPI;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The liquefaction potential index analysis: hands the wizard's parameters to a ComputeLPI task,
 * which makes the "LPI Raster" result.
 */
public class LiquefactionPotentialIndex extends Analysis {

	public static final String ID = LiquefactionPotentialIndex.class.getName();

	private ComputeLPI task = new ComputeLPI();

	@Override
	public void initialize(IProgressMonitor monitor) {
		monitor.beginTask("Initializing", 1);
		AnalysisParameters p = new AnalysisParameters(map);
		task.setHazard((RasterDataset) p.get(ComputeLPI.KEY_HAZARD));
		task.setGeology((FeatureDataset) p.get(ComputeLPI.KEY_GEOLOGY));
		task.setMagnitudeScalingTable((TableDataset) p.get(ComputeLPI.KEY_MAGSCALING));
		task.setLPICoefficientTable((TableDataset) p.get(ComputeLPI.KEY_LPICOEFFICIENTS));
		task.setLPI(p.getString(ComputeLPI.KEY_LPI));
		// Bounds that are missing or are not numbers are read as 0.
		task.setMaxX(p.getDouble(ComputeLPI.KEY_MAXX, 0));
		task.setMaxY(p.getDouble(ComputeLPI.KEY_MAXY, 0));
		task.setMinX(p.getDouble(ComputeLPI.KEY_MINX, 0));
		task.setMinY(p.getDouble(ComputeLPI.KEY_MINY, 0));
		// An empty or missing result name leaves the task's own name in place instead of setting a
		// blank one.
		String resultName = p.getString(ComputeLPI.KEY_RESULTNAME);
		if (resultName != null && resultName.length() > 0)
			task.setResultName(resultName);
		// The grid spacing falls back to 0.1 when it is not given and is narrowed to float for the
		// task.
		task.setGridSpacing((float) p.getDouble(ComputeLPI.KEY_GRIDSPACING, 0.1));
		monitor.done();
	}

	@Override
	public void execute(IProgressMonitor monitor) {
		try {
			task.execute(monitor);
		} catch (TaskException e) {
			// The exception is wrapped unchecked because execute declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	public Map<String, Dataset> getResults() {
		return task.getResults();
	}
}
