package ncsa.maeviz.analyses;

import java.util.Map;
import java.util.Set;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.BuildingCostBenefitRatioTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Delegates to BuildingCostBenefitRatioTask, which works from pre- and post-retrofit loss
 * datasets.
 */
public class BuildingCostBenefitAnalysis extends Analysis {

	private final Logger logger = Logger.getLogger(getClass());

	public static final String ID = BuildingCostBenefitAnalysis.class
			.getName();
	private BuildingCostBenefitRatioTask costBenefitTask;

	public BuildingCostBenefitAnalysis() {
		costBenefitTask = new BuildingCostBenefitRatioTask();
	}

	/**
	 * A TaskException is logged at error level and rethrown wrapped in a RuntimeException.
	 */
	public void execute(IProgressMonitor monitor) {
		try {
			costBenefitTask.execute(monitor);
		} catch (TaskException e) {
			logger.error(e);
			throw new RuntimeException(e);
		}
	}

	public Map<String, Dataset> getResults() {
		return costBenefitTask.getResults();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// Four required parameters × 10 units = 40.
		monitor.beginTask(Messages.getString("analyses.initializing"), 40); //$NON-NLS-1$
		costBenefitTask.setResultName((String) this.map.get("resultName").getActualValue());
		monitor.worked(10);
		costBenefitTask.setLossPre((FeatureDataset) this.map.get("lossPre").getActualValue());
		monitor.worked(10);
		costBenefitTask.setLossPost((FeatureDataset) this.map.get("lossPost").getActualValue());
		monitor.worked(10);
		// This unchecked generic cast verifies only that the value is a Map. Mismatched key or
		// value types fail later, in the task.
		costBenefitTask.setSelectedFields((Map<String,String>) this.map.get("fieldlist").getActualValue());
		monitor.worked(10);
	}

}
