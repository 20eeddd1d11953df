package ncsa.maeviz.socialscience.tasks;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The business interruption loss of each damaged building, as an analysis task: the output lost
 * while the building is out of use, summed over its four damage states (see
 * BusinessInterruptionTask.getOutputLoss, whose tables and formula it uses): OutputLoss = sum of
 * P(state) * output per square foot per day * (1 - output recapture) * recovery time(state) *
 * recovery time multiplier(state) * square feet. The loss is written as "outputloss".
 */
public class BusinessInterruptionLossTask extends SimpleFeatureTask {

	private static final String[] DAMAGE_FIELDS = { "Insignific", "Moderate", "Heavy", "Complete" };

	private static final String[] DAMAGE_STATES = { BusinessInterruptionTask.INSIGNIFICANT,
			BusinessInterruptionTask.MODERATE, BusinessInterruptionTask.HEAVY, BusinessInterruptionTask.COMPLETE };

	/** holds the tables and computes the loss of one damage state */
	private BusinessInterruptionTask interruption = new BusinessInterruptionTask();

	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		double loss = 0;
		String occupancy = FeatureUtils.getFieldValue(feature, "Occ_Type");
		double squareFeet = Double.parseDouble(FeatureUtils.getFieldValue(feature, "Sq_Foot"));
		for (int i = 0; i < DAMAGE_FIELDS.length; i++) {
			double probability = Double.parseDouble(FeatureUtils.getFieldValue(feature, DAMAGE_FIELDS[i]));
			loss += getOutputLoss(probability, DAMAGE_STATES[i], occupancy, squareFeet);
		}
		resultMap.put("outputloss", loss);
	}

	/**
	 * @return the output lost in one damage state of the given probability, by a building of the
	 *         occupancy and area
	 */
	public double getOutputLoss(double dmgPct, String dmgState, String occType, double sqFeet) {
		return interruption.getOutputLoss(dmgPct, dmgState, occType, sqFeet);
	}

	public void setBuildingRecoveryTime(TableDataset recoveryTime) {
		interruption.setRecoveryTimeDataset(recoveryTime);
	}

	public void setBuildingRecoveryTimeMultiplier(TableDataset recoveryTimeMultiplier) {
		interruption.setRecoveryTimeMultDataset(recoveryTimeMultiplier);
	}

	public void setBusinessRecaptureFactors(TableDataset recaptureFactors) {
		interruption.setRecaptureFactorDataset(recaptureFactors);
	}

	public void setProprietorIncomeTable(TableDataset proprietorIncome) {
		interruption.setProprietorsIncomeDataset(proprietorIncome);
	}
}
