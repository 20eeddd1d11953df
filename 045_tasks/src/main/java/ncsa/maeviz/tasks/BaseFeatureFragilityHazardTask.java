package ncsa.maeviz.tasks;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.util.List;
import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.maeviz.types.DefaultFragilityKeyContributor;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.types.IFragilityKeyContributor;
import ncsa.maeviz.util.DamageUtil;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;

/**
 * Damage of one feature from the fragility set its mapping gives it and the hazard at it.
 * <p>
 * The demand is the hazard the set's DemandType names ("0.3 Sa" names its period too), in its
 * DemandUnits, at the feature (the centroid of a line or polygon). The limit state probabilities
 * are the set's curves at the demand, with their beta widened by the hazard's standard deviation
 * when hazard uncertainty is used; modifyLimitStateProbabilities may then change them. They go to
 * the limit state columns, the damage intervals they give (1 - p1, p1 - p2, ..., pn) to the damage
 * interval columns. A feature without a fragility set has 0 for every limit state.
 * <p>
 * Subclasses name the columns and the fragility key and may add their own columns.
 */
public class BaseFeatureFragilityHazardTask extends SimpleFeatureTask {
	protected final Logger logger = Logger.getLogger(getClass());

	protected FragilityDataset fragilities;

	private MappingDataset mapping;

	private FragilityHazardSet hazardSet = new FragilityHazardSet();

	protected boolean useHazardUncertainty;

	protected boolean useLiquefaction;

	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		String[] limitStateColumns = getLimitStateColumns();
		double[] probs = new double[limitStateColumns.length];

		FragilitySet set = getFragility(feature);
		if (set != null) {
			Point location = getLocation(feature);
			String demandType = set.getPropertyValue("DemandType"); //$NON-NLS-1$
			String demandUnits = set.getPropertyValue("DemandUnits"); //$NON-NLS-1$
			double period = 0.0;
			// a demand type such as "0.3 Sa" carries its period
			if (!demandType.equalsIgnoreCase("Sa") && demandType.endsWith("Sa")) { //$NON-NLS-1$ //$NON-NLS-2$
				period = Double.parseDouble(demandType.split(" ")[0]); //$NON-NLS-1$
				demandType = "Sa"; //$NON-NLS-1$
			}
			double hazard = hazardSet.getHazardVal(location, period, demandType, demandUnits, SpectrumMethods.SPECTRUM_DEFAULT);
			double stdDev = 0.0;
			if (useHazardUncertainty) {
				stdDev = hazardSet.getStdDev(location, period, demandType, demandUnits, SpectrumMethods.SPECTRUM_DEFAULT);
				probs = DamageUtil.computeLimitStateProbabilities(set, hazard, stdDev);
			} else {
				probs = DamageUtil.computeLimitStateProbabilities(set, hazard);
			}
			probs = modifyLimitStateProbabilities(hazard, probs, location, period, 0, feature, stdDev);
		}

		for (int i = 0; i < limitStateColumns.length; i++) {
			resultMap.put(limitStateColumns[i], i < probs.length ? probs[i] : 0.0);
		}
		String[] intervalColumns = getDamageIntervalColumns();
		if (intervalColumns.length > 0) {
			double[] intervals = probs.length > 0 ? DamageUtil.computeDamageIntervals(probs) : new double[] { 1.0 };
			for (int i = 0; i < intervalColumns.length; i++) {
				resultMap.put(intervalColumns[i], i < intervals.length ? intervals[i] : 0.0);
			}
		}
		addExtraColumns(set, resultMap);

		for (Object warning : hazardSet.getWarnings()) {
			warning((String) warning);
		}
	}

	/**
	 * @return the fragility set the mapping gives the feature under its fragility key, or null
	 */
	protected FragilitySet getFragility(Feature feature) {
		String key = getSpecialFragilityKey(feature);
		if (key == null) {
			key = getFragilityKeyContributor().getFragilityKeys().get(0);
		}
		try {
			return FragilityMappingUtils.selectFragilitySet(fragilities, feature, mapping, key);
		} catch (FailedComparisonException e) {
			warning("No fragility defined for " + feature.getID()); //$NON-NLS-1$
		} catch (FragilityNotFoundException e) {
			warning(e.getMessage());
		}
		return null;
	}

	/**
	 * Changes the limit state probabilities of the feature; here, with liquefaction, each one p is
	 * combined with the probability of ground failure q there as p + q - p q.
	 */
	protected double[] modifyLimitStateProbabilities(final double hazard, double[] probs, final Point location,
			final double period, final int rupture, final Feature feature, final double stdDev) {
		if (useLiquefaction && hazardSet.supportsLiquefaction()) {
			return DamageUtil.adjustDamageForLiquefaction(probs, hazardSet.getProbabilitiesOfGroundFailure(location));
		}
		return probs;
	}

	/**
	 * Adds the subclass's own values of the feature to the result.
	 * 
	 * @param set the feature's fragility set, or null
	 */
	protected void addExtraColumns(FragilitySet set, Map<String, Object> resultMap) {
	}

	/**
	 * @return the result columns of the limit state probabilities, in the order of the curves
	 */
	protected String[] getLimitStateColumns() {
		return new String[] { "ls-slight", "ls-moderat", "ls-extensi", "ls-complet" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @return the result columns of the damage intervals; none to leave them out
	 */
	protected String[] getDamageIntervalColumns() {
		return new String[] { "none", "slight-mod", "mod-extens", "ext-comple", "complete" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/**
	 * @return the fragility key of the feature, or null for the contributor's first key
	 */
	protected String getSpecialFragilityKey(Feature feature) {
		return null;
	}

	protected IFragilityKeyContributor getFragilityKeyContributor() {
		return new DefaultFragilityKeyContributor();
	}

	private Point getLocation(Feature feature) {
		Geometry geometry = feature.getDefaultGeometry();
		return geometry instanceof Point ? (Point) geometry : geometry.getCentroid();
	}

	public FragilityHazardSet getHazardSet() {
		return hazardSet;
	}

	public void setHazard(List<RasterDataset> hazard) {
		hazardSet.setDatasets(hazard);
	}

	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	public void setMapping(MappingDataset mapping) {
		this.mapping = mapping;
	}

	public MappingDataset getFragilityMapping() {
		return mapping;
	}

	public void setUseHazardUncertainty(boolean useHazardUncertainty) {
		this.useHazardUncertainty = useHazardUncertainty;
	}

	public void setUseLiquefaction(boolean useLiquefaction) {
		this.useLiquefaction = useLiquefaction;
	}
}
