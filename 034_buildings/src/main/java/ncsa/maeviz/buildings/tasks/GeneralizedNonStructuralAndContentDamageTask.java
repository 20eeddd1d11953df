package ncsa.maeviz.buildings.tasks;

import java.util.List;
import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.buildings.BuildingDamage;
import ncsa.maeviz.buildings.uncertainty.BuildingUncertainty;
import ncsa.maeviz.buildings.uncertainty.BuildingUncertaintyRow;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.util.DamageUtil;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

// TODO: Can some of these methods be moved up to a parent class in other subsystems?
// TODO: Move some of these same methods to the task for structural damage?
// TODO: Improve tracking and reporting of build progress
// TODO: Make it easier to provide a list of extra columns to include in generated feature.
// TODO: Alternative structure types are determined for every feature in collection... could be optimized.
/**
 * Computes building damage for both Acceleration-Sensitive (AS) and 
 * Drift-Sensitive (DS) components.  This algorithm attempts to be a 
 * generalized implementation for this step of the overall damage computation.
 */
public class GeneralizedNonStructuralAndContentDamageTask extends SimpleFeatureTask {

	// TODO: Force selection of existing named attributes based on the usage set 
	//       in the task.
	public static final String AS_FRAGILITY_KEY = "Acceleration-Sensitive Fragility ID Code";
	/**
	 * Attribute keys passed to BuildingDamage to pick the fragility used for each component group.
	 */
	public static final String DS_FRAGILITY_KEY = "Drift-Sensitive Fragility ID Code";

	public static final String WHITE_SPACE = " ";
		
	/**
	 * The result keys read limit-state indexes 0 to 2 and interval indexes 0 to 3, so these sizes
	 * must stay in step with those puts.
	 */
	public static final int NUM_LIMIT_STATES = 3;
	public static final int NUM_DMG_INTERVALS = 4;
	
	private String resultName;
	
	// Input datasets
	private FragilityDataset fragilities;	
	private MappingDataset fragilityMapping;
	private TableDataset asDamageFactors;
	private TableDataset dsDamageFactors;
	private TableDataset contentDamageFactors;
	/**
	 * Created at construction so setHazard can fill it before preProcess runs.
	 */
	private FragilityHazardSet hazardSet = new FragilityHazardSet();
	private FeatureDataset liquefaction;
	private boolean useHazardUncertainty;
	private boolean includeLiquefaction;
	
	
	// TODO: Internal data structures.  Consider refactoring these to reference nested classes. 
	private double[] limit_state_as;  // Probability of each limit state for AS components
	private double[] interval_as;     // Probability of each damage interval for AS components
	private double mean_dmg_as;       // Mean building damage from AS components
	private double mean_dmg_dev_as;   // Std deviation of building damage from AS components

	private double[] limit_state_ds;  // Probability of each limit state for DS components
	private double[] interval_ds;     // Probability of each damage interval for DS components
	private double mean_dmg_ds;       // Mean building damage from DS components
	private double mean_dmg_dev_ds;   // Std deviation of building damage from DS components
	
	private double mean_dmg_contents;
	private double mean_dmg_dev_contents;

	// TODO: Add the %UncertaintyFraction
	// TODO: Add the %CombinedMeanDamage = %AccelMeanDamage+%DriftMeanDamage+%Liquefaction+.08*%ContentMeanDamage
	// TODO: Add the %UncertaintyFraction = % CombinedMeanDamage*%StockUncertainty
	// TODO: Add the %CombinedMeanDamage2 = %CombinedMeanDamage + %UncertaintyFraction
	// TODO: Add the %CombinedMeanDamageDev = Sqrt(%CombinedStdDev^2 + %UncertStdDev^2 + %LiquefactionStdDev^2)
	// TODO: Add the Probabilities for each limit state and damage interval
	
	private double buildingStockUncertainty;
	private double uncertaintyFractionTolerance;
	private BuildingDamage buildingDamage;
	private BuildingUncertainty buildingUncertainty;
	
	/**
	 * @see SimpleFeatureTask#preProcess()
	 */
	protected void preProcess() throws ScriptExecutionException {

		// Built fresh on each run from the current setter values. Setters called after preProcess
		// only take effect on the next run.
		buildingDamage = new BuildingDamage();
		buildingDamage.setHazardSet(hazardSet);
		buildingDamage.setFragilities(fragilities);
		buildingDamage.setFragilityMapping(fragilityMapping);
		buildingDamage.setIncludeLiquefaction(includeLiquefaction);
		buildingDamage.setLiquefaction(liquefaction);
		buildingDamage.setUseHazardUncertainty(useHazardUncertainty);
		buildingDamage.setSpectrumType(SpectrumMethods.SPECTRUM_DEFAULT);
		
		// Built only when stock uncertainty is positive, from the dataset being iterated. The map
		// is never cleared, so it is reused on later runs and later tolerance changes are ignored.
		if(buildingStockUncertainty > 0.0 && buildingUncertainty == null) {
			buildUncertaintyMap();
		}
		
		// Initialize AS values
		limit_state_as = new double[NUM_LIMIT_STATES];
		interval_as = new double[NUM_DMG_INTERVALS];
		mean_dmg_as = 0.0;
		mean_dmg_dev_as = 0.0;
		
		// Initialize DS values
		limit_state_ds = new double[NUM_LIMIT_STATES];
		interval_ds = new double[NUM_DMG_INTERVALS];
		mean_dmg_ds = 0.0;
		mean_dmg_dev_ds = 0.0;
		
		// Content damage values
		mean_dmg_contents = 0.0;
		mean_dmg_dev_contents = 0.0;
		
	}
	
	/**
	 * Generates the the uncertainty map from the source dataset. 
	 */
	private void buildUncertaintyMap() {
		
		buildingUncertainty = new BuildingUncertainty();
		buildingUncertainty.buildUncertaintyMap(this.iteratingDataset, uncertaintyFractionTolerance);
		
	}

	/**
	 * @see SimpleFeatureTask#postProcess()
	 */
	protected void postProcess() throws ScriptExecutionException {

		// preProcess allocates fresh arrays, so nothing here carries into the next run.
		limit_state_as = null;
		interval_as = null;
		limit_state_ds = null;
		limit_state_ds = null;
		mean_dmg_as = 0.0;
		mean_dmg_dev_as = 0.0;
		mean_dmg_ds = 0.0;
		mean_dmg_dev_ds = 0.0;
		mean_dmg_contents = 0.0;
		mean_dmg_dev_contents = 0.0;
		
	}
	
	/**
	 * @see SimpleFeatureTask#handleFeature(IProgressMonitor)
	 */
	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {

		// TODO: This fragility determination operations can probably be refactored,
		//       Maybe create a new FragilityLookupTool to find the f1/f2 pair to match
		//       a feature.  I just need an efficient index mapping source features to
		//       fragility pairs, then get both sa and sd from different columns.
		
		// TODO: Refactor to use nosounds-like BuildingCharacteristics object to hold
		//       properties used for fragility identification and other processing. 
		
		int num_stories = 0;
		// Stories are optional and default to 0. Going through Double accepts values such as "3.0"
		// and truncates 2.7 to 2. Non-numeric text throws NumberFormatException.
		int col = feature.getFeatureType().find("no_stories");
		if(col != -1) {
			num_stories = (int) Double.parseDouble(feature.getAttribute(col).toString());
		}
		
		// Calculate building damage from acceleration
		
		// Get the limit state probabilities
		try {
			// The cause is logged, then rethrown so the feature gets no partial row.
			limit_state_as = buildingDamage.getLimitStateProbabilities(feature, AS_FRAGILITY_KEY);			
		} catch (Exception e) {
			error("An error occured getting the limit state probabilities.", e);
			throw new ScriptExecutionException("Failed to get building limit state probabilities.");
		} 
		
		
		// TODO: Move entire uncertainty calculation block to new evaluate uncertainty method
		// Include uncertainty in the limit state probabilities
		BuildingUncertaintyRow buildingUncertaintyRow = null;
		// Stays null when stock uncertainty is 0. The drift block below depends on the &&
		// short-circuit to avoid touching it.
		List alternativeStructureTypes = null;
		if(buildingStockUncertainty > 0.0) {
			String occupancy_type = FeatureUtils.getFieldValue(feature, "occ_type");
			String structure_type = FeatureUtils.getFieldValue(feature, "struct_typ");
			// The table is chosen by stories and occupancy, then the row by structure type.
			buildingUncertaintyRow = buildingUncertainty.getBuildingUncertaintyTable(num_stories, occupancy_type).getUncertaintyRow(structure_type);
			alternativeStructureTypes = buildingUncertaintyRow.getAlternativeStructureTypes();
			if(alternativeStructureTypes.size() > 0) {
				Map alternativeStructureFragilityIds = buildingDamage.getAlternativeFragilities(alternativeStructureTypes, AS_FRAGILITY_KEY, feature);
				double[] uncertainty_limit_state_as = null;
				try {
					uncertainty_limit_state_as = buildingDamage.getUncertaintyLimitStateProbabilities(buildingUncertaintyRow, feature, alternativeStructureFragilityIds);
				} catch (Exception e) {
					error("An error occured getting the limit state probabilities.", e);
					throw new ScriptExecutionException("Failed to get building limit state probabilities.");
				}
				for(int ls=0; ls<NUM_LIMIT_STATES; ls++) {
					// Weighted blend p*(1-u) + u*p_alt. With u 0.2, p 0.5 and p_alt 0.3 it gives
					// 0.46. The result stays a probability only for u between 0 and 1.
					limit_state_as[ls] = (limit_state_as[ls])*(1.0-buildingStockUncertainty)+buildingStockUncertainty*uncertainty_limit_state_as[ls];
				}
			}
		}
		
		// Get damage intervals from the probabilities
		interval_as = DamageUtil.computeDamageIntervals(limit_state_as);
		
		// Get mean building damage 
		// TODO: Is it possible to reduce redundancies between BLDG_DMG_AS and BLDG_DMG_DS 
		//       with implied input data and common algorithms for intermediate steps?
		mean_dmg_as = DamageUtil.computeBuildingMeanDamage(asDamageFactors.getTableModel(), interval_as);
		// Needs the mean computed just above, so it must run after it.
		mean_dmg_dev_as = DamageUtil.computeBuildingStdDevMeanDamage(asDamageFactors.getTableModel(), interval_as, mean_dmg_as);
		
		// Calculate building damage from earthquake drift
		
		// Get limit state probabilities for drift 
		try	{
			limit_state_ds = buildingDamage.getLimitStateProbabilities(feature, DS_FRAGILITY_KEY);		
		} catch (Exception e) {
			error("An error occured getting the limit state probabilities.", e);
			throw new ScriptExecutionException("Failed to get building limit state probabilities.");
		}
		
		// TODO: Move this entire uncertainty calculation block to new evaluate uncertainty method
		// Include uncertainty in the limit state probabilities
		if(buildingStockUncertainty > 0.0 && alternativeStructureTypes.size() > 0) {
			Map alternativeStructureFragilityIds = buildingDamage.getAlternativeFragilities(alternativeStructureTypes, DS_FRAGILITY_KEY, feature);
			double[] uncertainty_limit_state_ds = null;
			try {
				uncertainty_limit_state_ds = buildingDamage.getUncertaintyLimitStateProbabilities(buildingUncertaintyRow, feature, alternativeStructureFragilityIds);
			} catch (Exception e) {
				error("An error occured getting the limit state probabilities.", e);
				throw new ScriptExecutionException("Failed to get building limit state probabilities.");
			}
			for(int ls = 0; ls<NUM_LIMIT_STATES; ls++) {
				limit_state_ds[ls] = (limit_state_ds[ls])*(1.0-buildingStockUncertainty)+buildingStockUncertainty*uncertainty_limit_state_ds[ls];
			}				
		}
				
		// Convert probabilities to intervals
		interval_ds = DamageUtil.computeDamageIntervals(limit_state_ds);
		
		// Get mean building damage 
		// TODO: Is it possible to reduce redundancies between BLDG_DMG_AS and BLDG_DMG_DS 
		//       with implied input data and common algorithms for intermediate steps?
		mean_dmg_ds = DamageUtil.computeBuildingMeanDamage(dsDamageFactors.getTableModel(), interval_ds);
		mean_dmg_dev_ds = DamageUtil.computeBuildingStdDevMeanDamage(dsDamageFactors.getTableModel(), interval_ds, mean_dmg_ds);
		
		// Compute contents damage 
		mean_dmg_contents = DamageUtil.computeBuildingMeanDamage(contentDamageFactors.getTableModel(), interval_as);
		mean_dmg_dev_contents = DamageUtil.computeBuildingStdDevMeanDamage(contentDamageFactors.getTableModel(), interval_as, mean_dmg_contents);
		
		// TODO: Add min and max hazard values to output
		// TODO: Add fragility keys to output, so input can be matched up
		// TODO: Add specific building characteristics to output
		
		// TODO: Rename the output columns
		// TODO: Add probabilities for most probable structure types.
		// TODO: Include feature attributes that aren't used in the output
		// TODO: Generate meaningful messages on errors and warnings
		// TODO: Add mean and std deviation to each limit state

		resultMap.put("immocc_as", limit_state_as[0]);
		resultMap.put("lifsfty_as", limit_state_as[1]);
		resultMap.put("collpre_as", limit_state_as[2]);
		resultMap.put("insig_as", interval_as[0]);
		resultMap.put("mod_as", interval_as[1]);
		resultMap.put("heavy_as", interval_as[2]);
		resultMap.put("comp_as", interval_as[3]);
		resultMap.put("meandmg_as", mean_dmg_as);
		resultMap.put("mdmgdev_as", mean_dmg_dev_as);
		
		resultMap.put("immocc_ds", limit_state_ds[0]);
		resultMap.put("lifsfty_ds", limit_state_ds[1]);
		resultMap.put("collpre_ds", limit_state_ds[2]);
		resultMap.put("insig_ds", interval_ds[0]);
		resultMap.put("mod_ds", interval_ds[1]);
		resultMap.put("heavy_ds", interval_ds[2]);
		resultMap.put("comp_ds", interval_ds[3]);
		resultMap.put("meandmg_ds", mean_dmg_ds);
		resultMap.put("mdmgdev_ds", mean_dmg_dev_ds);
		
		resultMap.put("meandmg_c", mean_dmg_contents);
		resultMap.put("mdmgdev_c", mean_dmg_dev_contents);
		
		// Hazard warnings are currently not reported
		for(String warning : (List<String>) (List) hazardSet.getWarnings())
		{
		}
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	
	public String getResultName() {
		return this.resultName;
	}

	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}
	
	public FragilityDataset getFragilities() {
		return this.fragilities;
	}

	public void setFragilityMapping(MappingDataset fragilityMapping) {
		this.fragilityMapping = fragilityMapping;
	}
	
	public MappingDataset getFragilityMapping() {
		return this.fragilityMapping;
	}
		
	public void setASDamageFactors(TableDataset asDamageFactors) {
		this.asDamageFactors = asDamageFactors;
	}
	
	public TableDataset getASDamageFactors() {
		return this.asDamageFactors;
	}

	public void setDSDamageFactors(TableDataset dsDamageFactors) {
		this.dsDamageFactors = dsDamageFactors;
	}
	
	public TableDataset getDSDamageFactors() {
		return this.dsDamageFactors;
	}

	public void setContentDamageFactors(TableDataset contentDamageFactors) {
		this.contentDamageFactors = contentDamageFactors;
	}
	
	public TableDataset getContentDamageFactors() {
		return this.contentDamageFactors;
	}
	
	public void setHazard(List<RasterDataset> hazardDatasets) {
		hazardSet.setDatasets(hazardDatasets);
	}
	
	public List<HazardDataset> getHazard() {
		return hazardSet.getDatasets();
	}
	
	public void setLiquefaction(FeatureDataset liquefaction) {
		this.liquefaction = liquefaction;
	}
	
	public boolean isHazardUncertaintyIncluded() {
		return useHazardUncertainty;
	}
	
	public void setUseHazardUncertainty(boolean useHazardUncertainty) {
		this.useHazardUncertainty = useHazardUncertainty;
	}
	
	public void setIncludeLiquefaction(boolean includeLiquefaction) {
		this.includeLiquefaction = includeLiquefaction;
	}
	
	public double getBuildingStockUncertainty() {
		return buildingStockUncertainty;
	}
	
	/**
	 * Any value above 0 turns on uncertainty blending and is also the blend weight.
	 */
	public void setBuildingStockUncertainty(double buildingStockUncertainty) {
		this.buildingStockUncertainty = buildingStockUncertainty;
	}
	
	public double getUncertaintyFractionTolerance() {
		return uncertaintyFractionTolerance;
	}
	
	/**
	 * Only read when the uncertainty map is first built.
	 */
	public void setUncertaintyFractionTolerance(double uncertaintyFractionTolerance) {
		this.uncertaintyFractionTolerance = uncertaintyFractionTolerance;
	}
	
}
