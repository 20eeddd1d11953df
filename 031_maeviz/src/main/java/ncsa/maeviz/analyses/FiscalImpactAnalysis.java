/*
 * Wraps FiscalImpactTask as an Analysis. initialize passes these inputs from the inherited
 * parameter map to the task: the direct economic damage features, a minimum loss and a tax rate
 * (both parsed from strings), the result name and an optional tax-rate polygon layer. execute runs
 * the task, and getResults returns its datasets.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.FiscalImpactTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class FiscalImpactAnalysis extends Analysis{
	private final Logger logger = Logger.getLogger(getClass());
	private FiscalImpactTask task = new FiscalImpactTask();
	public static final String ID = FiscalImpactAnalysis.class.getName();
	@Override
	public void execute(IProgressMonitor monitor) {
		try {
			task.execute(monitor);
		} catch (TaskException e) {
			logger.error("Fiscal Impact Analysis Failed");
		}
	}

	public void initialize(IProgressMonitor monitor) {
		monitor.beginTask(Messages.getString("FiscalImpactAnalysis.initializing"), 50);
		task.setBuildingEconomicLossDataset((FeatureDataset) map.get(
				"directeconomicdamage").getActualValue());
		monitor.worked(10);

		// mindedpercent and taxrate arrive as strings and are parsed to doubles; for example
		// "0.05" becomes 0.05. A non-numeric value makes Double.parseDouble throw
		// NumberFormatException.
		String temp = (String)map.get("mindedpercent").getActualValue();
		task.setMinimumEconomicLoss(Double.parseDouble(temp));
		monitor.worked(10);

		task.setResultName((String) map.get("resultName").getActualValue());
		monitor.worked(10);
		temp = (String)map.get("taxrate").getActualValue();
		task.setTaxRate(Double.parseDouble(temp));
		monitor.worked(10);

		// The tax-rate polygon layer is optional. Only the key's presence is checked, so a present
		// key whose value is not a FeatureDataset throws ClassCastException.
		if(map.containsKey("taxratepolygon")) {
			task.setTaxRateDataset((FeatureDataset)map.get("taxratepolygon").getActualValue());
		}
		monitor.worked(10);
	}

	@Override
	public Map<String, Dataset> getResults() {
		return task.getResults();
	}
}
