/*
 * Computes an electric substation's probability of damage for the inherited current feature. The
 * code picks a fragility set through the mapping, using the non-retrofit ID column, gets the
 * hazard at the feature's point from the hazard set, and writes the first limit-state probability
 * to resultMap as p_damage. It then forwards any warnings the hazard set collected.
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

public class ElectricSubstationDamageTask extends SimpleFeatureTask {

	private FragilityHazardSet hazardSet = new FragilityHazardSet();

	private FragilityDataset fragilities;

	private MappingDataset fragilityMapping;

	private String fragility_key;

	private double damage_probability;

	@Override
	protected void preProcess() throws ScriptExecutionException {
		// The mapping selects fragilities by this inventory column.
		fragility_key = "Non-Retrofit Fragility ID Code";
		damage_probability = 0;
	}

	@Override
	protected void handleFeature(IProgressMonitor subMonitor)
			throws ScriptExecutionException {

		FragilitySet fset = null;
		try {
			// All steps share one try, so if selection throws, the hazard lookup and probability
			// update are both skipped.
			fset = FragilityMappingUtils.selectFragilitySet(fragilities,
					feature, fragilityMapping, fragility_key);

			Point location = (Point) feature.getAttribute(0);
			
			double[] damage_states = DamageUtil.computeLimitStateProbabilities(
					fset, hazardSet.getHazardVal(location, fset));
			
			damage_probability = damage_states[0];

		} catch (FailedComparisonException e) {
			// A failed comparison is reported as an error, while a missing fragility below is only
			// a warning.
			error("Could not find a fragility curve match for this feature: "
					+ feature, e);
		} catch (FragilityNotFoundException e) {
			warning("Did not find a fragility curve for this feature: "
					+ feature.toString()
					+ " in the fragility dataset, check to make sure your mapping file goes with this fragility dataset: "
					+ e.getMessage());
		}

		// p_damage is written for every feature, even when selection failed.
		resultMap.put("p_damage", damage_probability);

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
