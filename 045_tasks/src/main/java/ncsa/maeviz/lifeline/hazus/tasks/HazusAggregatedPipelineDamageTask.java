package ncsa.maeviz.lifeline.hazus.tasks;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.RasterDataset;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.DamageUtil;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compute damage to aggregated pipelines
 */
public class HazusAggregatedPipelineDamageTask extends SimpleFeatureTask {

	/**
	 * location is set per feature in handleFeature and read by computeOnePipeType, so it must be
	 * assigned before either pipe type is computed.
	 */
	private final Logger logger = Logger.getLogger(getClass());
	private FragilityDataset fragilities;
	private FragilityHazardSet hazardSet = new FragilityHazardSet();
	private boolean useHazardUncertainty;
	/**
	 * True unless set, as the analysis sets no value for it: PGD repairs are added wherever the
	 * hazard has liquefaction.
	 */
	private boolean useLiquefaction = true;
	private Point location;
	/**
	 * Fixed fragility set keys, looked up by name in the fragility dataset with no mapping step.
	 */
	private static final String BRITTLE_PGV = "brittlePipelinePGV";
	private static final String BRITTLE_PGD = "brittlePipelinePGD";
	private static final String DUCTILE_PGV = "ductilePipelinePGV";
	private static final String DUCTILE_PGD = "ductilePipelinePGD";
	private static final String FIELD_DUCTILE_LENGTH = "ductilepip";
	private static final String FIELD_BRITTLE_LENGTH = "brittlepip";
	/**
	 * Per-pipe-type result columns are prefix plus suffix; for example, brt plus pgvrepr gives
	 * brtpgvrepr.
	 */
	private static final String BRITTLE_PREFIX = "brt";
	private static final String DUCTILE_PREFIX = "dct";
	private static final String RESULT_PGV_REPAIR = "pgvrepr";
	private static final String RESULT_PGD_REPAIR = "pgdrepr";
	private static final String RESULT_REPAIRS_PER_KM = "reprpkm";
	private static final String RESULT_BREAK_RATE = "brkrate";
	private static final String RESULT_REPAIRS = "repairs";
	private static final String RESULT_FAILURE_PROB = "failprb";
	private static final String RESULT_TOTAL_REPAIRS = "totrepairs";
	private static final String RESULT_TOTAL_REPAIRS_PER_KM = "totreprpkm";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask#handleFeature(org
	 * .eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		Geometry geom = feature.getDefaultGeometry();
		if (geom == null) {
			logger.error("feature has no geometry", new Throwable());
			return;
		}
		// The centroid stands in for the whole feature when sampling hazard and ground failure.
		location = geom.getCentroid();
		FragilitySet brittlePGV = fragilities
				.getFragilitySet(BRITTLE_PGV);
		FragilitySet brittlePGD = fragilities
				.getFragilitySet(BRITTLE_PGD);
		FragilitySet ductilePGV = fragilities
				.getFragilitySet(DUCTILE_PGV);
		FragilitySet ductilePGD = fragilities
				.getFragilitySet(DUCTILE_PGD);
		// compute both and add to results
		double brittle = computeOnePipeType(brittlePGV, brittlePGD,
				FIELD_BRITTLE_LENGTH, BRITTLE_PREFIX);
		// Each call returns length times repairs per km. The total column sums both pipe types.
		double ductile = computeOnePipeType(ductilePGV, ductilePGD,
				FIELD_DUCTILE_LENGTH, DUCTILE_PREFIX);
		// total stuff too
		resultMap.put(RESULT_TOTAL_REPAIRS, brittle + ductile);
	}

	/**
	 * Compute the damage to one pipe type
	 * 
	 * @param fcurveSetPGV
	 * @param fcurveSetPGD
	 * @param pipelengthField
	 *            the field containing pipe length
	 * @param prefix
	 *            the column prefix
	 * @return the total number of repairs
	 */
	private double computeOnePipeType(FragilitySet fcurveSetPGV,
			FragilitySet fcurveSetPGD,
			String pipelengthField, String prefix) {

		double pgvRepairs = 0d, pgdRepairs = 0d, totalRepairs = 0d;
		// compute local PGV first
		double hazardValue = hazardSet.getHazardVal(location, 0, fcurveSetPGV, 0);
		double[] probs;
		if (useHazardUncertainty)
			probs = DamageUtil.computeLimitStateProbabilities(fcurveSetPGV,
				hazardValue, hazardSet
					.getStdDev(location, 0, fcurveSetPGV, 0));
		else
			probs = DamageUtil.computeLimitStateProbabilities(fcurveSetPGV,
				hazardValue);
		// The first value from the PGV set is taken as repairs per km from shaking.
		pgvRepairs = probs[0];
		// now compute pgd
		double pgd = hazardSet.getLiquefactionPermanentGroundDeformation(location);
		// A value of -1.0 marks no deformation at this location. In that case, without
		// liquefaction support, or with useLiquefaction off, PGD repairs stay 0.
		if (hazardSet.supportsLiquefaction() && useLiquefaction && pgd != -1.0) {
            double[] gfProbs = hazardSet.getProbabilitiesOfGroundFailure(location);
            // The first ground-failure probability is fed to the PGD curve together with the
            // deformation.
            double pleft = gfProbs[0];
			pgdRepairs = ((FragilityCurve) fcurveSetPGD.getFragilities()
					.get(0)).getValueAtPoints(pgd, pleft);
		}
		// compute total repairs per km
		totalRepairs = pgdRepairs + pgvRepairs;
		// compute breakages
		double breakRate = totalRepairs * 0.2;
		// get pipe length
		double length = 0d;
		// A missing or non-numeric length leaves length at 0, so repairs and failure probability
		// both come out 0 and only a warning is raised. Example: 5 repairs/km gives a break rate
		// of 1.0; over 2 km, that is 10 repairs and a failure probability of 1 - e^-2 ≈ 0.86.
		try {
			Object lengthObject = feature.getAttribute(pipelengthField); 
			if (lengthObject == null)
				this
						.warning(Messages
								.getString("HazusPipelineDamageTask.noPipelength")); //$NON-NLS-1$
			else
				length = Double.parseDouble(lengthObject.toString());
		}
		catch (NumberFormatException nfe) {
			this
					.warning(Messages
							.getString("HazusPipelineDamageTask.noPipelength")); //$NON-NLS-1$
		}
		// failure probability
		double failure = 1.0 - (Math.exp(-1.0 * breakRate * length));
		// total repairs
		double repairs = length * totalRepairs;
		// save results and return
		resultMap.put(prefix + RESULT_PGV_REPAIR, pgvRepairs);
		resultMap.put(prefix + RESULT_PGD_REPAIR, pgdRepairs);
		resultMap.put(prefix + RESULT_REPAIRS_PER_KM, totalRepairs);
		resultMap.put(prefix + RESULT_BREAK_RATE, breakRate);
		resultMap.put(prefix + RESULT_REPAIRS, repairs);
		resultMap.put(prefix + RESULT_FAILURE_PROB, failure);
		return repairs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ncsa.maeviz.tasks.BaseLoaderTask#getFragilities()
	 */
	public FragilityDataset getFragilities() {
		return fragilities;
	}

	/**
	 * @param fragilities
	 *            the fragilities to set
	 */
	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ncsa.maeviz.tasks.BaseLoaderTask#getHazard()
	 */
	public RasterDataset getHazard() {
		// extra casting needed, assume only one hazard dataset
		return (RasterDataset) this.hazardSet.getDatasets().get(0);
	}
	/**
	 * Set the hazard
	 * 
	 * @param hazard
	 *            the hazard to set
	 */
	public void setHazard(RasterDataset hazard) {
		// Replaces any previously set hazards with a one-element list. getHazard casts the first
		// entry back to RasterDataset.
		List<RasterDataset> list = new LinkedList<RasterDataset>();
		list.add(hazard);
		this.hazardSet.setDatasets(list);
	}

	/**
	 * Get all hazards
	 * 
	 * @return list of hazards
	 */
	public List<HazardDataset> getHazardList() {
		return this.hazardSet.getDatasets();
	}

	/**
	 * Set the hazards
	 * 
	 * @param hazard
	 *            the hazards
	 */
	public void setHazard(List<RasterDataset> hazard) {
		this.hazardSet.setDatasets(hazard);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ncsa.maeviz.tasks.BaseLoaderTask#isHazardUncertaintyIncluded()
	 */
	public boolean isHazardUncertaintyIncluded() {
		return useHazardUncertainty;
	}

	/**
	 * @param useHazardUncertainty
	 *            the useHazardUncertainty to set
	 */
	public void setUseHazardUncertainty(boolean useHazardUncertainty) {
		this.useHazardUncertainty = useHazardUncertainty;
	}

	/**
	 * @return the useLiquefaction
	 */
	public boolean isUseLiquefaction() {
		return useLiquefaction;
	}

	/**
	 * @param useLiquefaction
	 *            the useLiquefaction to set
	 */
	public void setUseLiquefaction(boolean useLiquefaction) {
		this.useLiquefaction = useLiquefaction;
	}

}
