package ncsa.maeviz.buildings;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.MatchUtils;
import ncsa.maeviz.buildings.uncertainty.BuildingUncertaintyRow;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.PeriodFragilityCurve;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.DamageUtil;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.apache.log4j.Logger;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;

/**
 * Damage of one building at a time: the probabilities that it reaches each limit state of the
 * fragility set mapped to it.
 * <p>
 * The demand is the hazard the set's DemandType names, in its DemandUnits, at the building; a
 * demand type such as "0.3 Sa" names its own period, else the period of the set's first curve for
 * the building's stories is used. With hazard uncertainty the curves' beta is widened by the
 * hazard's standard deviation there. With liquefaction each probability p is combined with the
 * building's probability of ground failure q (P_GF_PL1..3 of the liquefaction dataset) as
 * p + q - p q.
 */
public class BuildingDamage {
	private final Logger logger = Logger.getLogger(getClass());

	private FragilityHazardSet hazardSet;
	private FragilityDataset fragilities;
	private MappingDataset fragilityMapping;
	private FeatureDataset liquefaction;
	private boolean includeLiquefaction;
	private boolean useHazardUncertainty;
	private int spectrumType;

	/** the demands found for the last building, by their period and type ("0.3Sa", "PGA") */
	private Map<String, Double> hazardValues = new HashMap<String, Double>();

	/**
	 * @return the building's no_stories, or 0 without one
	 */
	public double getNumberOfStories(Feature feature) {
		String stories = FeatureUtils.getFieldValue(feature, "no_stories"); //$NON-NLS-1$
		if (stories == null || stories.trim().length() == 0) {
			return 0.0;
		}
		return Double.parseDouble(stories);
	}

	/**
	 * @return the curve's period for the stories, or 0 for a curve without a period
	 */
	public double findPeriod(double numFloors, FragilityCurve curve) {
		if (curve instanceof PeriodFragilityCurve) {
			return ((PeriodFragilityCurve) curve).getPeriod(numFloors);
		}
		return 0.0;
	}

	/**
	 * @return the demand found for the last building under the key, or 0
	 */
	public double getHazardVal(String key) {
		Double value = hazardValues.get(key);
		return value == null ? 0.0 : value.doubleValue();
	}

	/**
	 * Limit state probabilities of the building under the fragility set its mapping gives for the
	 * fragility key; zeros when the mapping gives none.
	 */
	public double[] getLimitStateProbabilities(Feature feature, String fragilityKey) throws Exception {
		FragilitySet set = FragilityMappingUtils.selectFragilitySet(fragilities, feature, fragilityMapping, fragilityKey);
		if (set == null) {
			return new double[3];
		}
		return getLimitStateProbabilities(set, feature);
	}

	/**
	 * Limit state probabilities of the building under the fragility set, one per curve.
	 */
	public double[] getLimitStateProbabilities(FragilitySet set, Feature feature) throws Exception {
		Point location = getLocation(feature);
		String demandType = set.getPropertyValue("DemandType"); //$NON-NLS-1$
		String demandUnits = set.getPropertyValue("DemandUnits"); //$NON-NLS-1$
		double period = findPeriod(getNumberOfStories(feature), (FragilityCurve) set.getFragilities().get(0));
		// a demand type such as "0.3 Sa" carries its period
		if (!demandType.equalsIgnoreCase("Sa") && demandType.endsWith("Sa")) { //$NON-NLS-1$ //$NON-NLS-2$
			period = Double.parseDouble(demandType.split(" ")[0]); //$NON-NLS-1$
			demandType = "Sa"; //$NON-NLS-1$
		}
		double demand = hazardSet.getHazardVal(location, period, demandType, demandUnits, spectrumType);
		hazardValues.put(demandType.endsWith("PGA") ? demandType : period + demandType, Double.valueOf(demand)); //$NON-NLS-1$

		double[] probabilities;
		if (useHazardUncertainty) {
			double stdDev = hazardSet.getStdDev(location, period, demandType, demandUnits, spectrumType);
			probabilities = DamageUtil.computeLimitStateProbabilities(set, demand, stdDev);
		} else {
			probabilities = DamageUtil.computeLimitStateProbabilities(set, demand);
		}

		if (includeLiquefaction && liquefaction != null) {
			double[] groundFailure = DamageUtil.getLiquefactionDamage(FeatureUtils.getGUID(feature), liquefaction);
			probabilities = DamageUtil.adjustDamageForLiquefaction(probabilities, groundFailure);
		}
		return probabilities;
	}

	/**
	 * The fragility sets the building would map to under the fragility key if its structure type
	 * (struct_typ, in any case) were each of the alternatives; types that map to none are left out.
	 * 
	 * @return the sets by structure type
	 */
	public Map<String, FragilitySet> getAlternativeFragilities(List alternativeStructureTypes, String fragilityKey,
			Feature feature) {
		Map<String, FragilitySet> sets = new HashMap<String, FragilitySet>();
		String field = null;
		for (AttributeType type : feature.getFeatureType().getAttributeTypes()) {
			if (type.getName().equalsIgnoreCase("struct_typ")) { //$NON-NLS-1$
				field = type.getName();
			}
		}
		if (field == null) {
			return sets;
		}
		Map<String, Object> properties = MatchUtils.createPropertiesMap(feature);
		for (Object type : alternativeStructureTypes) {
			properties.put(field, type);
			try {
				Map<String, String> found = MatchUtils.findMatchedMapOrKey(properties, fragilityMapping.getFilterMap(),
						fragilityKey);
				if (found != null) {
					sets.put((String) type, FragilityMappingUtils.selectFragilitySet(found.get(fragilityKey), fragilities));
				}
			} catch (FailedComparisonException e) {
				logger.warn("No fragility for structure type " + type, e);
			} catch (FragilityNotFoundException e) {
				logger.warn("No fragility for structure type " + type, e);
			}
		}
		return sets;
	}

	/**
	 * Limit state probabilities of the building averaged over the alternative structure types,
	 * each weighted by its uncertainty fraction in the row.
	 */
	public double[] getUncertaintyLimitStateProbabilities(BuildingUncertaintyRow row, Feature feature,
			Map<String, FragilitySet> alternativeFragilities) throws Exception {
		double[] probabilities = new double[3];
		for (String type : alternativeFragilities.keySet()) {
			double fraction = row.getAlternativeStructureUncertaintyFraction(type);
			double[] alternative = getLimitStateProbabilities(alternativeFragilities.get(type), feature);
			for (int i = 0; i < probabilities.length && i < alternative.length; i++) {
				probabilities[i] += fraction * alternative[i];
			}
		}
		return probabilities;
	}

	private Point getLocation(Feature feature) {
		Geometry geometry = feature.getDefaultGeometry();
		return geometry instanceof Point ? (Point) geometry : geometry.getCentroid();
	}

	public void setHazardSet(FragilityHazardSet hazardSet) {
		this.hazardSet = hazardSet;
	}

	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	public void setFragilityMapping(MappingDataset fragilityMapping) {
		this.fragilityMapping = fragilityMapping;
	}

	public void setIncludeLiquefaction(boolean includeLiquefaction) {
		this.includeLiquefaction = includeLiquefaction;
	}

	public void setLiquefaction(FeatureDataset liquefaction) {
		this.liquefaction = liquefaction;
	}

	public void setUseHazardUncertainty(boolean useHazardUncertainty) {
		this.useHazardUncertainty = useHazardUncertainty;
	}

	public void setSpectrumType(int spectrumType) {
		this.spectrumType = spectrumType;
	}
}
