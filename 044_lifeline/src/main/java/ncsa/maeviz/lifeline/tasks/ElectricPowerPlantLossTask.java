/*
 * Computes an electric power plant's damage probability and, when the feature has a dvalue
 * attribute, its expected loss. preProcess resets both results and sets the inventory column that
 * selects the fragility. handleFeature works on the inherited current feature: it picks a
 * fragility set through the mapping, gets the hazard at the feature's point, and takes the first
 * limit-state probability. It writes p_damage and loss to resultMap, then forwards any warnings
 * the hazard set collected.
 */
package ncsa.maeviz.lifeline.tasks;

import com.vividsolutions.jts.geom.Point;

import java.util.List;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.DamageUtil;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ElectricPowerPlantLossTask extends SimpleFeatureTask {

	/**
	 * Holds the hazard rasters given to setHazard and returns the hazard value at a point for a
	 * given fragility set.
	 */
	private FragilityHazardSet hazardSet = new FragilityHazardSet();

	private FragilityDataset fragilities;

	private MappingDataset fragilityMapping;

	/**
	 * Inventory column whose value the mapping uses to select a fragility set.
	 */
	private String fragility_key;

	private double damage_probability;
	
	private double loss;

	@Override
	protected void preProcess() throws ScriptExecutionException {
		damage_probability = 0;
		loss = 0;
		fragility_key = "Non-Retrofit Fragility ID Code";
	}

	@Override
	protected void handleFeature(IProgressMonitor subMonitor)
			throws ScriptExecutionException {

		FragilitySet fragilitySet = null;
		try {
			// A comparison failure is reported as a warning and leaves fragilitySet null.
			fragilitySet = FragilityMappingUtils.selectFragilitySet(
					fragilities, feature, fragilityMapping, fragility_key);
		} catch (FailedComparisonException e) {
			warning("Could not compare the fragility mapping for this feature: "
					+ feature.toString() + ": " + e.getMessage());
		} catch (FragilityNotFoundException e) {
			// A missing fragility is also only a warning, so the feature still gets p_damage and
			// loss written.
			warning("Did not find a fragility curve for this feature: "
					+ feature.toString()
					+ " in the fragility dataset, check to make sure your mapping file goes with this fragility dataset: "
					+ e.getMessage());
		}

		if (fragilitySet != null) {
			Point location = (Point) feature.getAttribute(0);
			double[] damage_states = DamageUtil.computeLimitStateProbabilities(
					fragilitySet, hazardSet.getHazardVal(location,
							fragilitySet));
			// Index 0 holds the probability of the first limit state, which is reported as the
			// damage probability.
			damage_probability = damage_states[0];
			
			int lossIndex = feature.getFeatureType().find("dvalue");
			// Loss is computed only when the feature type has a dvalue column; for example,
			// probability 0.3, DamageFactor 0.5 and dvalue 1000 give a loss of 150.
			if(lossIndex != -1) {
				double damage_factor = Double.parseDouble(fragilitySet.getPropertyValue("DamageFactor"));
				double dvalue = Double.parseDouble(feature.getAttribute(lossIndex).toString());
				loss = damage_probability * damage_factor * dvalue;
			}
		}

		resultMap.put("p_damage", damage_probability);
		resultMap.put("loss", loss);

		// Warnings the hazard set gathered while looking up values are reported through the task.
		for (String warning : hazardSet.getWarnings()) {
			warning(warning);
		}
	}

	public void setHazard(List<RasterDataset> hazard) {
		this.hazardSet.setDatasets(hazard);
	}

	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	public void setFragilityMapping(MappingDataset fragilityMapping) {
		this.fragilityMapping = fragilityMapping;
	}

}
