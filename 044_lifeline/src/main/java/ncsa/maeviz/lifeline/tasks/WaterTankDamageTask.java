/*
 * Computes limit-state and damage-state probabilities for one water tank feature at a time.
 * handleFeature adds the HD ratio (height divided by diameter) and the fragility type to the
 * feature's properties. It matches those properties against the mapping filters to pick a
 * fragility set, then evaluates that set at the hazard value for the feature's point. The four
 * limit-state and five damage-interval values go to resultMap under fixed keys, and warnings from
 * the hazard set are forwarded.
 */
package ncsa.maeviz.lifeline.tasks;

import com.vividsolutions.jts.geom.Point;

import java.util.List;
import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.util.MatchUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.DamageUtil;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class WaterTankDamageTask extends SimpleFeatureTask {

	private FragilityHazardSet hazardSet = new FragilityHazardSet();

	private FragilityDataset fragilities;

	private MappingDataset fragilityMapping;

	private String fragilityType;

	/**
	 * Four limit-state probabilities; preProcess allocates them as zeros.
	 */
	private double[] limit_state_prob;

	/**
	 * Five damage-state intervals, derived from the four limit states; preProcess allocates them
	 * as zeros.
	 */
	private double[] dmg_intervals;

	protected void preProcess() throws ScriptExecutionException {
		limit_state_prob = new double[4];
		dmg_intervals = new double[5];
	}

	protected void handleFeature(IProgressMonitor subMonitor)
			throws ScriptExecutionException {

		Map properties = MatchUtils
				.createPropertiesMap(feature);
		// For example, height 12 and diameter 8 put HD = 1.5 into the properties; a null or
		// non-numeric value throws.
		properties.put("HD", dbl(properties.get("height"))
				/ dbl(properties.get("diameter")));
		// The configured fragility type is stored under Type, so mapping filters can match on it
		// along with HD.
		properties.put("Type", fragilityType);

		Object fragFieldValue = null;
		String fragMapKey = null;
		FragilitySet fset = null;
		try {
			// A FailedComparisonException is swallowed without a warning, leaving fset null.
			fragMapKey = MatchUtils.findMatchedKey(properties, fragilityMapping
					.getFilterMap());
			fset = fragilities.getFragilitySet(fragMapKey);
		} catch (FailedComparisonException e) {
		}

		Point location = (Point) feature.getAttribute(0);
		double hazard_value = 0;

		if (fset != null) {
			// Both arrays are replaced only when a fragility set was found.
			limit_state_prob = DamageUtil.computeLimitStateProbabilities(fset,
					hazardSet.getHazardVal(location, fset));
			dmg_intervals = DamageUtil.computeDamageIntervals(limit_state_prob);
		}

		// These nine keys are the output columns; the four limit states come first, then the five
		// damage intervals.
		resultMap.put("ls_slight", limit_state_prob[0]);
		resultMap.put("ls_moderat", limit_state_prob[1]);
		resultMap.put("ls_extens", limit_state_prob[2]);
		resultMap.put("ls_complet", limit_state_prob[3]);

		resultMap.put("ds_none", dmg_intervals[0]);
		resultMap.put("ds_slight", dmg_intervals[1]);
		resultMap.put("ds_moderat", dmg_intervals[2]);
		resultMap.put("ds_extens", dmg_intervals[3]);
		resultMap.put("ds_complet", dmg_intervals[4]);

		for (String warning : hazardSet.getWarnings()) {
			warning(warning);
		}
	}

	private double dbl(Object o) {
		return Double.parseDouble(o.toString());
	}

	/**
	 * Unlike the electric tasks, this setter takes a single raster instead of a list.
	 */
	public void setHazard(RasterDataset hazard) {
		this.hazardSet.setDatasets(hazard);
	}

	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	public void setFragilityMapping(MappingDataset fragilityMapping) {
		this.fragilityMapping = fragilityMapping;
	}

	public void setFragilityType(String fragilityType) {
		this.fragilityType = fragilityType;
	}
}
