/*
 * Computes damage results for each building feature the task iterates over, delegating the
 * fragility and hazard calculations to a BuildingDamage helper. preProcess runs for the current
 * feature before handleFeature: it builds and configures a fresh BuildingDamage, resets the result
 * fields, resolves the building identifier and loads the shared uncertainty and retrofit cost maps
 * when needed. handleFeature picks the as-built and the retrofit fragility set and derives the
 * hazard key and period. It computes limit state probabilities, optionally blends them with
 * alternative structure types, turns them into damage intervals and mean damage, and writes them
 * all into resultMap. The uncertainty map and the cost map live across features, and cost entries
 * are removed as each building uses its own.
 */
package ncsa.maeviz.buildings.tasks;

import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.FeatureAttributes;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.buildings.BuildingDamage;
import ncsa.maeviz.buildings.uncertainty.BuildingUncertainty;
import ncsa.maeviz.buildings.uncertainty.BuildingUncertaintyRow;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.DamageUtil;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/** The building damage task.
 *
 */

public class BuildingDamageTask extends SimpleFeatureTask{
	
	
	public BuildingDamageTask() {
		super();
	}

	public static final String WHITE_SPACE = " ";
	/**
	 * Count of limit state probabilities, reported as immocc, lifesfty and collprev in that order.
	 */
	public static final int NUM_LIMIT_STATES = 3;
	/**
	 * Count of damage intervals, reported as insignific, moderate, heavy and complete in that
	 * order.
	 */
	public static final int NUM_DMG_INTERVALS = 4;
	//Fragility Dataset to process
	private FragilityDataset fragilities;
	//Mapping Dataset from buildings to fragilities
	private MappingDataset fragilityMapping;
        
	// hazard stuff.
        private FragilityHazardSet hazardSet = new FragilityHazardSet();
        
	//Tables for Damage calc.
	private TableDataset strDamageRatios;
	//Liquefaction dataset
	private FeatureDataset liquefaction;

    private boolean useMAEVIZDamageMethod;
    private boolean useHazardUncertainty;
    private boolean includeLiquefaction;
    /**
     * Maps a building guid to the fragility key name of its retrofit; null or empty means every
     * building uses its as-built fragility.
     */
    private Map <String,String> fragilityKeyMap;
    private FeatureDataset retrofitCostEstimate;
    /**
     * Key name of the fragility used for the current building; getRetrofitCost reads it to decide
     * whether a cost applies.
     */
    private String fragilityKey;
    /**
     * Identifier of the current building, taken from bldg_id when present, otherwise from guid;
     * used to look up the retrofit cost.
     */
    private String feature_guid;
	private double[] limit_state_prob;//Contains probabilities for diff limit states {IMMOCC, LIFESFTY, COLLPREV}
	private double[] dmg_intervals;
	private double mean_damage;
	private double mean_damage_dev;
	private String hazardType;
	private String oldCode;
	private String newCode;
	private double retrofitCost;
	/**
	 * Integer id derived from the damage method name by setDamageMethod and passed to
	 * BuildingDamage.
	 */
	private int spectrumType;
    /**
     * Weight given to alternative structure types; any value above zero turns on blending in
     * handleFeature, and zero leaves the limit state probabilities as computed.
     */
    private double buildingStockUncertainty;
    /**
     * Retrofit cost attributes keyed by bldg_id or guid; an entry is removed once a building has
     * used it.
     */
    private HashMap<String,FeatureAttributes> costEstimateMap=new HashMap<String,FeatureAttributes>();
    /**
     * Passed to BuildingUncertainty when the uncertainty map is first built, so changes after that
     * have no effect.
     */
    private double uncertaintyFractionTolerance=0.01;
    private BuildingUncertainty buildingUncertainty;
    private BuildingDamage buildingDamage;


	
	/**
	 * Must run for each feature before handleFeature, since it replaces buildingDamage and sets
	 * the feature_guid that handleFeature reads.
	 */
	protected void preProcess() 
		throws ScriptExecutionException {
		
		// initialize the building damage
		buildingDamage = new BuildingDamage();
		
        
                // build the hazard set.
                buildingDamage.setHazardSet(hazardSet);
                
		buildingDamage.setFragilities(fragilities);
		buildingDamage.setFragilityMapping(fragilityMapping);
                buildingDamage.setIncludeLiquefaction(includeLiquefaction);
                buildingDamage.setLiquefaction(liquefaction);
                buildingDamage.setUseHazardUncertainty(useHazardUncertainty);
                buildingDamage.setSpectrumType(spectrumType);
                
                // The uncertainty map covers the whole iterating dataset, so it is built on the
                // first feature only and reused after that.
                if (this.buildingStockUncertainty > 0 && buildingUncertainty==null){
                	buildUncertaintyMap();
                }
		
		// Resetting here means a feature with no fragility reports zeros and "Unknown" instead of
		// the previous building's values.
		limit_state_prob = new double[BuildingDamageTask.NUM_LIMIT_STATES];
		dmg_intervals = new double[BuildingDamageTask.NUM_DMG_INTERVALS];
		mean_damage = 0;
		mean_damage_dev = 0;
		hazardType = "Unknown";
		oldCode = "Unknown";
		newCode = "Unknown";
		retrofitCost = 0;
		
		 int ind;
	        ind = feature.getFeatureType().find("guid");

	        // The guid column is required even when bldg_id will supply the identifier.
	        if (ind==-1){
	            throw new ScriptExecutionException("Could not locate a guid for the building dataset features.");
	        }

	        // prefer the bldg_id field as the building identifier when present.
	        if (feature.getFeatureType().find("bldg_id")!=-1){
	        	feature_guid=FeatureUtils.getFieldValue(feature, "bldg_id");
	        } else {
	            feature_guid = (String) feature.getAttribute(ind);
	        }

	        // build the retrofit cost map if necessary.
	        if (costEstimateMap.size()==0 && retrofitCostEstimate!=null){
	            populatCostEstimateMap();
	        }
	    }

	


	/**
	 * Builds the stock uncertainty tables from all features of the iterating dataset, using the
	 * configured fraction tolerance.
	 */
	private void buildUncertaintyMap() {
		buildingUncertainty=new BuildingUncertainty();
		buildingUncertainty.buildUncertaintyMap(iteratingDataset,uncertaintyFractionTolerance);
		
	}

	/**
	 * Reads the tolow, tomoderate and tohigh cost attributes of every cost feature into
	 * costEstimateMap; a duplicate building id overwrites the earlier entry.
	 */
	private void populatCostEstimateMap() throws ScriptExecutionException {
        FeatureCollection collectionb = null;
        try {
            collectionb = retrofitCostEstimate.getFeatures();
        } catch (IOException e) {
            throw new ScriptExecutionException("Error accessing cost estimate dataset, analysis failed",e);
        }
        FeatureIterator iterb = collectionb.features();
        Feature cost;
        try {
            while (iterb.hasNext()) {
                cost = iterb.next();

                String buildId = null;
                // key by bldg_id when present, otherwise by guid.
                if (cost.getFeatureType().find("bldg_id")!=-1){
                    buildId = FeatureUtils.getFieldValue(cost, "bldg_id");
                } else {
                    buildId = (String) cost.getAttribute(cost.getFeatureType().find("guid"));
                }

                FeatureAttributes fatt = new FeatureAttributes();
                
                fatt.setAttribute("tolow", cost.getAttribute(cost.getFeatureType().find("tolow")));
                fatt.setAttribute("tomoderate", cost.getAttribute(cost.getFeatureType().find("tomoderate")));
                fatt.setAttribute("tohigh", cost.getAttribute(cost.getFeatureType().find("tohigh")));

                this.costEstimateMap.put(buildId, fatt);

            }

        } finally {

            // The iterator is closed even if reading an attribute throws.
            collectionb.close(iterb);
        }
    }


	/**
	 * The retrofit fragility decides the hazard type, period, probabilities and cost; the as-built
	 * fragility supplies only oldCode unless no retrofit map is set.
	 */
	protected void handleFeature(IProgressMonitor pm)
		throws ScriptExecutionException {
		FragilitySet fragility;
		fragility = getFragility("Non-Retrofit Fragility ID Code");

		if (fragility != null){
			oldCode = fragility.getPropertyValue("Code");
		}
		
		FragilitySet retrofit = null;

		// With a retrofit map, the key comes from getRetrofitFragility; without one, the as-built
		// set and key stand in as the retrofit.
		if (fragilityKeyMap != null && fragilityKeyMap.size() != 0){
			retrofit = getRetrofitFragility();
			if (retrofit != null){
				newCode = retrofit.getPropertyValue("Code");
			}
		} else {
			newCode = oldCode;
			retrofit = fragility;
            fragilityKey = "Non-Retrofit Fragility ID Code";
		}
		
		double hazardVal = 0;
		double period = 0;
		             
		// When no fragility set is found, every result keeps the defaults set in preProcess, so
		// the output row is still written.
		if (retrofit!=null) {
                        
                         // the demand type of the retrofit fragility decides which hazard value is used
                        String hazardTypeHere = retrofit.getPropertyValue("DemandType");
                        double numFloors = buildingDamage.getNumberOfStories(this.feature);
                        // The period comes from the story count and the first curve of the set; a
                        // demand type that carries its own period overrides it below.
                        period = buildingDamage.findPeriod(numFloors, (FragilityCurve) retrofit.getFragilities().get(0));

                        hazardType = hazardTypeHere;

                        // a demand type like "0.3 Sa" carries its own period
                        if (!hazardTypeHere.equalsIgnoreCase("Sa")&&hazardTypeHere.endsWith("Sa")) {
                            try {
                                period = Double.parseDouble(hazardTypeHere.split(WHITE_SPACE)[0]);
                            } catch (NumberFormatException nfe) {
                                this.error("Could not parse period of fragility curve ", nfe);
                            }
                            hazardTypeHere = "Sa";
                        }

                        String fprop = null;
                        // PGA keys are used as they are; other types are prefixed with the period,
                        // so period 0.3 and "Sa" give the key "0.3Sa".
                        if (hazardTypeHere.endsWith("PGA")){
                            fprop = hazardTypeHere;
                        } else {
                            fprop = period + hazardTypeHere;
                        }

                        try {
                            limit_state_prob = buildingDamage.getLimitStateProbabilities(retrofit, this.feature);
                        } catch (Exception e) {
                            this.error("An error occured getting the limit state probabilities.", e);
                            throw new ScriptExecutionException("Failed to get building limit state probabilities.");

                        }

                        // The hazard value is only reported here; the probabilities above come
                        // from BuildingDamage itself.
                        hazardVal = buildingDamage.getHazardVal(fprop);

                        if (this.buildingStockUncertainty > 0.0) {
                            String occupancy = FeatureUtils.getFieldValue(this.feature,"occ_type");
                            String structuralType = FeatureUtils.getFieldValue(this.feature,"struct_typ");
                            // The table is chosen by story count, truncated to an int, and
                            // occupancy type, and the row by structural type.
                            BuildingUncertaintyRow row =  this.buildingUncertainty.getBuildingUncertaintyTable((int)numFloors, occupancy).getUncertaintyRow(structuralType);
                            List u = row.getAlternativeStructureTypes();
                            // if there are uncertainties for this fragility...add the fragilities and set the values
                            // in the limit state probabilities
                            if (u.size()>0) {
                                Map<String,FragilitySet> alternateFragilities = buildingDamage.getAlternativeFragilities(u,"Non-Retrofit Fragility ID Code",this.feature);
                                double[] ulsp = null;
                                try {
                                    ulsp = buildingDamage.getUncertaintyLimitStateProbabilities(row, this.feature, alternateFragilities);
                                } catch (Exception e) {
                                    this.error("An error occured getting the limit state probabilities.", e);
                                    throw new ScriptExecutionException("Failed to get building limit state probabilities.");
                                }
                                // Weighted blend, for example a weight of 0.2, a base probability
                                // of 0.6 and an alternative of 0.5 give 0.8*0.6 + 0.2*0.5 = 0.58.
                                for (int lsi =0;lsi<BuildingDamageTask.NUM_LIMIT_STATES;lsi++){
                                    limit_state_prob[lsi] = (1-this.buildingStockUncertainty)*limit_state_prob[lsi]
						+ this.buildingStockUncertainty*ulsp[lsi];
                                }
                            }
                        }

                        // The damage intervals come from the final, possibly blended, limit state
                        // probabilities, and the mean and deviation are weighted by the structural
                        // damage ratio table.
                        dmg_intervals = DamageUtil.computeDamageIntervals(limit_state_prob);
                        mean_damage = DamageUtil.computeBuildingMeanDamage(strDamageRatios.getTableModel(), dmg_intervals);
                        mean_damage_dev = DamageUtil.computeBuildingStdDevMeanDamage(strDamageRatios.getTableModel(), dmg_intervals, mean_damage);
                        retrofitCost = getRetrofitCost(fragilityKey);

		}

		// add data to result map.
		resultMap.put("immocc", limit_state_prob[0]);
		resultMap.put("lifesfty", limit_state_prob[1]);
		resultMap.put("collprev", limit_state_prob[2]);
		resultMap.put("insignific", dmg_intervals[0]);
		resultMap.put("moderate", dmg_intervals[1]);
		resultMap.put("heavy", dmg_intervals[2]);
		resultMap.put("complete", dmg_intervals[3]);
		resultMap.put("meandamage", mean_damage);
		resultMap.put("mdamagedev", mean_damage_dev);
		resultMap.put("hazardtype", hazardType);
		resultMap.put("hazardval", hazardVal);
		resultMap.put("oldcode", oldCode);
		resultMap.put("newcode", newCode);
		resultMap.put("cost", retrofitCost);
		resultMap.put("period", period);

		
		//record warnings, if any.
		Iterator wit = hazardSet.getWarnings().iterator();
		
		// Every message in the shared hazard set is issued as a warning for this feature.
		while (wit.hasNext()){
			String m = (String) wit.next();
			warning(m);
		}
	}

	/**
	 * Logs the building id, fragility ID and coordinates, and assumes attribute 0 of the feature
	 * is a JTS Point.
	 */
	private void printValidationInfo(FragilitySet fs) {
		
                info("GUID = " + this.feature_guid,null);
                info("Fragility ID: "+ fs.getPropertyValue("ID"),null);
                Point coor = (Point) this.feature.getAttribute(0);
                info("longitude = " + coor.getX(),null);
                info("latitude = " + coor.getY(),null);
	}

    /**
     * Returns null after a warning when the mapping comparison fails or no fragility is found, so
     * callers must handle null.
     */
    private FragilitySet getFragility(String fragKey) {
		//get the possible fragilities
		
		FragilitySet fs = null;

        try {
            fs = FragilityMappingUtils.selectFragilitySet(fragilities, feature, fragilityMapping, fragKey);

        } catch (FailedComparisonException e) {
            warning("No as-built fragility defined for " + feature);
        } catch (FragilityNotFoundException e2) {
            warning("Did not find a fragility curve for this feature: "+ this.feature.toString() +
                    " in the fragility dataset, check to make sure your mapping file goes with this fragility " +
                    "dataset: " + e2.getMessage());
        }
		return fs;
		
	}


	/**
	 * Sets fragilityKey as a side effect, falling back to the non-retrofit key when the building's
	 * guid has no retrofit entry.
	 */
	private FragilitySet getRetrofitFragility(){
		
		// Looks up by guid through FeatureUtils, not by feature_guid, which may hold bldg_id
		// instead.
		String guid = FeatureUtils.getGUID(feature);
		
		
		
		if (fragilityKeyMap==null){
			fragilityKey = "Non-Retrofit Fragility ID Code";
		}else{
			if (fragilityKeyMap.containsKey(guid)){
				fragilityKey = fragilityKeyMap.get(guid);
			}else{
				fragilityKey = "Non-Retrofit Fragility ID Code";
			}
		}
		
		FragilitySet fs = null;
		try {
			fs = FragilityMappingUtils.selectFragilitySet(fragilities, feature, fragilityMapping, fragilityKey);

		} catch (FailedComparisonException e) {
			error("Could not find a fragility curve for the building: "+
					feature.toString(),e);
		} catch (NullPointerException npe){
			error("Null pointer exception trying to find a fragility curve for building: "+feature.toString(),npe);
		} catch (FragilityNotFoundException e2) {
            warning(e2.getMessage());
		}

		return fs;
	}
	
    /**
     * Returns 0 for the non-retrofit key or when the building has no cost entry; the entry is
     * removed on use, so a later lookup for the same id also gets 0.
     */
    private double getRetrofitCost(String retrofit_key){
        double retCost = 0;
        if (retrofit_key.equalsIgnoreCase("Non-Retrofit Fragility ID Code")){
            return retCost;
        } else {
            String cost_key  = getRetrofitCode(retrofit_key);

            // each building's cost estimate is used once, then removed
            FeatureAttributes ftBldg = null;
            if (this.costEstimateMap.containsKey(this.feature_guid)){
                ftBldg = this.costEstimateMap.get(this.feature_guid);
                this.costEstimateMap.remove(this.feature_guid);
                retCost = (Double)ftBldg.getAttribute(cost_key);
            }
        }
        
        return retCost;
    }

    /**
     * Maps the three retrofit key names, ignoring case, to cost attribute names; any other key
     * gives "none".
     */
    private String getRetrofitCode(String retrofit_key){
    	if (retrofit_key.equalsIgnoreCase("Low-Retrofit Fragility ID Code")){
    		return "tolow";
    	} else if (retrofit_key.equalsIgnoreCase("Mod-Retrofit Fragility ID Code")){
    		return "tomoderate";
    	} else if (retrofit_key.equalsIgnoreCase("High-Retrofit Fragility ID Code")) {
    		return "tohigh";
    	}
    	return "none";
    }


	////////////////////////////////////////
	// Setters
	////////////////////////////////////////

	/**
	 * @param fragilities The fragilities to set.
	 */
	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	public void setFragilityMapping(MappingDataset fragilityMapping) {
		this.fragilityMapping = fragilityMapping;
	}


	/**
	 * @param hazard The hazard raster datasets to set.
	 */
	public void setHazard(List<RasterDataset> hazard) {
        // The rasters go into the shared hazard set that preProcess hands to each new
        // BuildingDamage.
        this.hazardSet.setDatasets(hazard);
	}
	


	public void setLiquefaction(FeatureDataset liquefaction){
		this.liquefaction = liquefaction;
	}

	public void setStrDamageRatios(TableDataset strDamageRatios) {
	    this.strDamageRatios = strDamageRatios;
	}

	public void setDamageMethod(String damageMethod) {
		// based on the damage method string parameter
		// choose the integer variable we use internally to make this
		// decision.
		this.spectrumType= SpectrumMethods.spectrumNameToId(damageMethod);
	}

	/**
	 * Keys are building guids and values are fragility key names such as "Low-Retrofit Fragility
	 * ID Code".
	 */
	public void setRetrofits(Map<String,String> fragilityKeys){
		this.fragilityKeyMap = fragilityKeys;
	}
	
	public void setBuildingRetrofitCostEstimationResult(FeatureDataset buildingRetrofitCostEstimate){
		this.retrofitCostEstimate = buildingRetrofitCostEstimate;
	}

    public boolean isHazardUncertaintyIncluded() {
        return useHazardUncertainty;
    }

    public void setUseHazardUncertainty(boolean useHazardUncertainty) {
        this.useHazardUncertainty = useHazardUncertainty;
    }


    public double getBuildingStockUncertainty() {
        return buildingStockUncertainty;
    }

    /**
     * Read both in preProcess, to decide whether to build the uncertainty map, and in
     * handleFeature as the blend weight.
     */
    public void setBuildingStockUncertainty(double buildingStockUncertainty) {
        this.buildingStockUncertainty = buildingStockUncertainty;
    }

	public void setIncludeLiquefaction(boolean b) {
		this.includeLiquefaction=b;
		
	}

	public double getUncertaintyFractionTolerance() {
		return uncertaintyFractionTolerance;
	}

	public void setUncertaintyFractionTolerance(double uncertaintyFractionTolerance) {
		this.uncertaintyFractionTolerance = uncertaintyFractionTolerance;
	}

}
