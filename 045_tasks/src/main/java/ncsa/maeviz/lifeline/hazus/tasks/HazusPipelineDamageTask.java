/*
 * Computes pipeline repair rates, break rate and failure probability for each feature. preProcess
 * turns off the base liquefaction and uncertainty options and reads the pipe class. The base
 * computation fills the single "pgvrepairs" column using the "pgv" key.
 * modifyLimitStateProbabilities then converts that value to repairs per km and adds PGD repairs
 * when liquefaction applies. It also derives the break rate and failure probability from the pipe
 * length and keeps them in fields. addExtraColumns then writes those fields out as extra result
 * columns.
 */
package ncsa.maeviz.lifeline.hazus.tasks;

import com.vividsolutions.jts.geom.Point;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.hazard.liquefaction.HazusLiquefaction;
import ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask;
import ncsa.maeviz.types.DefaultFragilityKeyContributor;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.types.IFragilityKeyContributor;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.geotools.feature.Feature;

public class HazusPipelineDamageTask extends
		BaseFeatureFragilityHazardTask {

	/**
	 * These fields carry values from modifyLimitStateProbabilities to addExtraColumns, so they
	 * hold whatever the most recent call computed.
	 */
	double pgdRepairs = 0d;
	double repairsPerKm = 0d;
	double breakRate = 0d;
	double failProbability = 0d;

	/**
	 * Defaults to false, so PGD repairs stay 0 unless this is set.
	 */
	boolean groundFailureLiquefaction;

	String pipelineClass;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#preProcess()
	 */
	protected void preProcess() throws ScriptExecutionException {
		// turn off liq and hazard uncertainty
		setUseLiquefaction(false);
		// PGD is handled here through groundFailureLiquefaction, and the PGV curve is evaluated
		// without stdDev.
		setUseHazardUncertainty(false);
		// check the class
		int index = FeatureUtils.findColumn(feature, "pipetype");
		// findColumn returns -1 when the column is absent, so "pipelinesc" is tried next.
		if (index == -1)
			index = FeatureUtils.findColumn(feature, "pipelinesc");
		// The attribute must be a String or the cast throws.
		pipelineClass = (String) feature.getAttribute(index);
	}
	
	/* (non-Javadoc)
	 * @see ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#addExtraColumns(ncsa.maeviz.types.FragilitySet, java.util.Map)
	 */
	protected void addExtraColumns(FragilitySet set, Map<String,Object> resultMap){
		// The keys differ from those used by HazusAggregatedPipelineDamageTask.
		resultMap.put("pgdrepairs", pgdRepairs);
		resultMap.put("repairspkm", repairsPerKm);
		resultMap.put("breakrate", breakRate);
		resultMap.put("failprob", failProbability);
		resultMap.put("pipeclass", pipelineClass);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#getDamageIntervalColumns
	 * ()
	 */
	protected String[] getDamageIntervalColumns() {
		// No damage intervals are produced, because the only limit-state value is a repair rate.
		return new String[] {};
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
		// probs[0] therefore holds the PGV repair rate before it is converted to per-km.
		return new String[] { "pgvrepairs" };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#getSpecialFragilityKey
	 * (org.geotools.feature.Feature)
	 */
	protected String getSpecialFragilityKey(Feature feature) {
		return "pgv";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask#modifyLimitStateProbabilities
	 * (double, double[], com.vividsolutions.jts.geom.Point, double, int,
	 * org.geotools.feature.Feature, double)
	 */
	protected double[] modifyLimitStateProbabilities(final double hazard, double[] probs,
			final Point location, final double period, final int rupture, final Feature feature, final double stdDev) {

		// The reset stops a feature without liquefaction from keeping the previous feature's PGD
		// repairs.
		pgdRepairs = 0d;
		FragilityHazardSet hazardSet = getHazardSet();
		// A value of -1.0 marks no deformation at this location and skips the PGD step.
		final double pgd = hazardSet.getLiquefactionPermanentGroundDeformation(location);
	
		if (hazardSet.supportsLiquefaction("hazus-liquefaction")
				&& groundFailureLiquefaction && pgd != -1.0) {

			HazusLiquefaction liquefaction = (HazusLiquefaction) hazardSet
					.retrieveLiquefaction("hazus-liquefaction");
			// The first curve is evaluated at both this liquefaction probability and the
			// deformation.
			double pleft = liquefaction.getProbabilityOfLiquefaction(location);
			FragilitySet pipePGD = null;
			try {
				// The "Liquefaction-Fragility-Key" set is tried first, with "pgd" as the fallback
				// only on FragilityNotFoundException. A FailedComparisonException on the first
				// lookup leaves pipePGD null with no fallback.
				pipePGD = FragilityMappingUtils.selectFragilitySet(
						this.fragilities, feature, getFragilityMapping(),
						"Liquefaction-Fragility-Key");
			} catch (FailedComparisonException e) {
				logger.error("Could not find PGD fragility for feature", e);
			} catch (FragilityNotFoundException e) {
				try {
					pipePGD = FragilityMappingUtils.selectFragilitySet(
							this.fragilities, feature, getFragilityMapping(),
							"pgd");
				} catch (FailedComparisonException e1) {
					logger.error("Could not find PGD fragility for feature", e1);
				} catch (FragilityNotFoundException e1) {
					logger.warn("Fragility dataset and fragility mapping might not match up, " + e1.getMessage());
				}
			}
			// Without a PGD set, pgdRepairs stays at the 0 set earlier.
			if (pipePGD != null)
				pgdRepairs = ((FragilityCurve) pipePGD.getFragilities()
						.get(0)).getValueAtPoints(pgd, pleft);
		}

		//convert the results into repairs per kilometer
		FragilitySet fs = getFragility(feature);
		// This converts probs[0] in place, so the returned array and the "pgvrepairs" column are
		// in repairs per km.
		probs[0] = convertResultUnit(fs.getPropertyValue("ResultUnits"), probs[0]);

		// now we have repair per km
		repairsPerKm = pgdRepairs + probs[0];
		// compute breakage rate
		breakRate = repairsPerKm * 0.2;
		// get pipe length
		double length = 0d;
		// For example, repairsPerKm 1.0 gives breakRate 0.2, and a length of 5 gives a failure
		// probability of 1 - e^-1 ≈ 0.632. A missing length leaves it at 0, which gives a failure
		// probability of 0.
		try {
			// "pipelength" is tried first and "length_km" is the fallback.
			Object lengthObject = feature.getAttribute("pipelength");
			if (lengthObject == null)
				lengthObject = feature.getAttribute("length_km");
			if (lengthObject == null)
				this
						.warning(Messages
								.getString("HazusPipelineDamageTask.noPipelength")); //$NON-NLS-1$
			else
				length = Double.parseDouble(lengthObject.toString());
		} catch (NumberFormatException nfe) {
			// After an unparseable length, only a warning is issued and the length stays 0.
			this
					.warning(Messages
							.getString("HazusPipelineDamageTask.noPipelength")); //$NON-NLS-1$
		}
		//compute failure probability
		failProbability = 1.0 - (Math.exp(-1.0 * breakRate * length));
		// PGD repairs are not added to probs; they appear only in repairsPerKm and the extra
		// columns.
		return probs;

	}

	/**
	 * Converts result values from repairs/1000ft to repairs/km
	 * 
	 * @param resultype the unit of the result
	 * @param result the result value
	 * @return the result in repairs per kilometer
	 */
	public double convertResultUnit(String resultype, double result) {
		// The match ignores case. For example, 0.3048 Repairs/1000ft becomes 1.0 Repairs/Km,
		// because 1000 ft equals 0.3048 km.
		if(resultype.equalsIgnoreCase("Repairs/Km")){
			//do nothing
		}
		else if(resultype.equalsIgnoreCase("Repairs/1000ft")){
			//convert to kilometers
			result = result/0.3048;
		}
		else{
			// For any other unit, the value is returned unconverted and the run continues after
			// the warning.
			warning("Result type was not found so we didn't change it.  For pipes, " + 
					"all results should convert from their unit type into Repairs per Kilometer " + 
					"for uniform results.  We found a result type of " + resultype + 
					".  Please notify the MAEviz developers to add this result type conversion.");
		}
		//return the result
		return result;
	}

	/**
	 * Pipe fragilities and mapping become the base task's fragilities and mapping.
	 */
	public void setPipeFragilities(FragilityDataset dataset) {
		this.setFragilities(dataset);
	}

	public void setPipeMapping(MappingDataset dataset) {
		this.setMapping(dataset);
	}

	/**
	 * Facility datasets are accepted but have no effect on this task.
	 */
	public void setFcltyFragilities(FragilityDataset fragilities) {
		// No op
	}

	public void setFcltyMapping(MappingDataset fcltyMapping) {
		// no op
	}

	/**
	 * Set the water network but this value won't be used
	 * 
	 * @param waterNetwork
	 */
	public void setWaterNetwork(Dataset waterNetwork) {
		// no op
	}

	public boolean isGroundFailureLiquefaction() {
		return groundFailureLiquefaction;
	}

	/**
	 * The ground-failure PGD step runs only when this is true.
	 */
	public void setGroundFailureLiquefaction(boolean groundLiquefaction) {
		this.groundFailureLiquefaction = groundLiquefaction;
	}

}
