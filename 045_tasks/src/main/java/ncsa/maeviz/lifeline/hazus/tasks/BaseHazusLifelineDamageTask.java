/*
 * Supplies the column names, the fragility key and a liquefaction adjustment for a
 * feature-by-feature fragility damage task. Every feature is looked up under "pga". After the
 * limit-state probabilities are computed, they are combined with probabilities from permanent
 * ground deformation when the hazard set supports "hazus-liquefaction". In every other case the
 * probabilities are returned unchanged.
 */
package ncsa.maeviz.lifeline.hazus.tasks;

import com.vividsolutions.jts.geom.Point;

import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.hazard.liquefaction.HazusLiquefaction;
import ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask;
import ncsa.maeviz.types.DefaultFragilityKeyContributor;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.types.IFragilityKeyContributor;
import ncsa.maeviz.util.DamageUtil;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.geotools.feature.Feature;

/**
 * Base class for all Hazus lifeline damage tasks
 */
public abstract class BaseHazusLifelineDamageTask extends
		BaseFeatureFragilityHazardTask {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#getDamageIntervalColumns
	 * ()
	 */
	protected String[] getDamageIntervalColumns() {
		// Five interval names, one more than the four limit-state columns below, kept in the same
		// order from least to most damage.
		return new String[] { "none", "slight-mod", "mod-extens",
				"ext-comple", "complete" };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#getFragilityKeyContributor
	 * ()
	 */
	protected IFragilityKeyContributor getFragilityKeyContributor() {
		return new DefaultFragilityKeyContributor();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#getLimitStateColumns()
	 */
	protected String[] getLimitStateColumns() {
		// Four limit states, ordered from slight to complete.
		return new String[] { "ls-slight", "ls-moderat", "ls-extensi",
				"ls-complet" };

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#getSpecialFragilityKey
	 * (org.geotools.feature.Feature)
	 */
	protected String getSpecialFragilityKey(Feature feature) {
		// The feature is ignored, so every feature gets the same key.
		return "pga";

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#modifyLimitStateProbabilities
	 * (double, double[], com.vividsolutions.jts.geom.Point, double, int,
	 * org.geotools.feature.Feature, double)
	 */
	protected double[] modifyLimitStateProbabilities(final double hazard, double[] probs, final Point location,
			final double period, final int rupture, final Feature feature, final double stdDev) {
		FragilityHazardSet hazardSet = getHazardSet();
		// With no "hazus-liquefaction" in the hazard set, the whole adjustment is skipped and
		// probs passes through untouched.
		if (hazardSet.supportsLiquefaction("hazus-liquefaction")) {
			HazusLiquefaction liquefaction = (HazusLiquefaction) hazardSet
					.retrieveLiquefaction("hazus-liquefaction");
			// The ground deformation at the feature's location is the hazard value for the "pgd"
			// fragility set below.
			final double pgd = liquefaction.getPermanentGroundDeformation(location);
			try {
				FragilitySet pgdSet = FragilityMappingUtils.selectFragilitySet(
						this.fragilities, feature, getFragilityMapping(),
						"pgd");
				// If we're factoring in hazard uncertainty, then we need to
				// factor it in when computing the LS probabilities here
				double[] pleProbs;
				// stdDev is used only when hazard uncertainty is switched on.
				if (useHazardUncertainty)
					pleProbs = DamageUtil.computeLimitStateProbabilities(
							pgdSet, pgd, stdDev);
				else
					pleProbs = DamageUtil.computeLimitStateProbabilities(
							pgdSet, pgd);
				// probs is replaced by the combined result only if both lookups and computations
				// succeed.
				probs = DamageUtil.adjustDamageForLiquefaction(probs, pleProbs);
			} catch (FailedComparisonException e) {
				// A failed lookup is logged but not thrown, so the original probabilities are
				// returned.
				logger.error("Could not find PGD fragility for feature", e);
			} catch (FragilityNotFoundException e) {
				logger.warn("Fragility dataset and fragility mapping might not match up, "+e.getMessage());
			}
		}

		// This is either the input array or the liquefaction-adjusted array.
		return probs;
	}

}
