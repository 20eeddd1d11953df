/*
 * Scores each building feature against a chosen set of decision attributes using a multi-attribute
 * utility analysis, and writes one value per result field. preProcess reads the current feature to
 * resolve its building id. It also packs the configured tables and scalars into the input map that
 * every attribute receives, and fills the id-keyed maps of non-structural damage and retrofit cost
 * when they are empty. handleFeature builds a decision scheme element that holds the building's
 * damage feature, its two looked-up records and a set of Monte Carlo draws of structural damage
 * and collapse. Each selected attribute yields a utility per draw, or one value when not
 * simulated; values are summed per output field and averaged over the draw count.
 */
package ncsa.maeviz.decisionsupport.tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.FeatureAttributes;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.buildings.BuildingNonStructuralDamage;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;
import ncsa.maeviz.decisionsupport.MonteCarloSim;
import ncsa.maeviz.decisionsupport.RandomVariable;
import ncsa.maeviz.decisionsupport.Simulation;
import ncsa.maeviz.decisionsupport.descriptors.DecisionAttributeDescriptor;
import ncsa.maeviz.decisionsupport.descriptors.VariableCategoryDescriptor;
import ncsa.maeviz.decisionsupport.types.DecisionAttribute;
import ncsa.maeviz.decisionsupport.types.FunctionLoss;
import ncsa.maeviz.decisionsupport.types.IndoorDeaths;
import ncsa.maeviz.decisionsupport.types.IndoorInjuries;
import ncsa.maeviz.decisionsupport.util.DSUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class MultiAttributeUtilityAnalysisTask extends SimpleFeatureTask {
	
	private final Logger logger = Logger.getLogger(this.getClass()); 
	/**
	 * Lookup tables supplied through the setters; createAnalysisInputMap hands them to every
	 * attribute under fixed keys.
	 */
	private TableDataset initialProjectCost;
	private TableDataset initialStructuralCost;
	private TableDataset percentOwnerOccupied;
	private TableDataset disruptionCost;
	private TableDataset buildingDamageMultipliers;
	private TableDataset rentalCost;
	private TableDataset recoveryTime;
	private TableDataset recoveryTimeMultipliers;
	private TableDataset collapseRateTable;
	private TableDataset indoorCasualtyTable;

	/**
	 * time_horizon is passed on directly and is also combined with discount_rate into the discount
	 * factor.
	 */
	private double time_horizon;
	private double discount_rate;
	private double time_multiplier;
	private double region_multiplier;
	private int num_simulations;
	private String time_of_event;
	private double death_conversion;
	private double function_loss_conversion;
	private double injury_conversion;
	/**
	 * Compared with descriptor names, not ids, in getAttributeList.
	 */
	private List<String> selectedAttributes;
	
	/**
	 * Source datasets that are copied into the two id-keyed maps below.
	 */
	private FeatureDataset nonStructuralDamage;
	private FeatureDataset retrofitCostEstimation;
	private String feature_guid;
	
	/**
	 * Replaced for each feature in handleFeature before initMonteCarlo draws from it.
	 */
	private MonteCarloSim monteCarloSim;
	
	private Map<String,Object> analysisInputMap;
	/**
	 * Maps an attribute category to the output field name that its utilities are summed under.
	 */
	private Map<String, String> field_category_map;
	private Map<String, Double> conversion_values;
	/**
	 * Running sums of utilities keyed by output field; preProcess resets it so one feature's sums
	 * never carry into the next.
	 */
	private Map<String, Double> attribute_values;
	/**
	 * Kept across features; findFeature removes each entry as it is used, so a building's record
	 * is handed out once.
	 */
	private Map<String, FeatureAttributes> nonStructuralDamageMap = new HashMap<String, FeatureAttributes>();
	private Map<String, FeatureAttributes> retrofitCostEstimationMap = new HashMap<String, FeatureAttributes>();
	
	/**
	 * When false, each attribute is evaluated once with draw index 0 and no averaging is applied.
	 */
	private boolean simulated;

	@Override
	protected void preProcess() throws ScriptExecutionException {
		// Resolve the feature id and build the per-run lookup maps
		if (FeatureUtils.findColumn(feature, "bldg_id")!=-1)
			this.feature_guid = FeatureUtils.getFieldValue(feature, "bldg_id");
		else
			this.feature_guid = (String) feature.getAttribute(feature.getFeatureType().find("guid"));
		
		// Built from the current setter values, so all parameters must be set before processing
		// starts.
		analysisInputMap = createAnalysisInputMap();
		field_category_map = new HashMap<String, String>();
		attribute_values = new HashMap<String, Double>();
		this.conversion_values = new HashMap<String, Double>();
		initConversionValues();
		
		// Rebuilt only when empty, which covers the first feature and any point after every entry
		// has been consumed.
		if (this.nonStructuralDamageMap.size()==0)
			DSUtils.populateNSFeatureMap(nonStructuralDamageMap, this.nonStructuralDamage);
		if (this.retrofitCostEstimationMap.size()==0)
			DSUtils.populateCostFeatureMap(retrofitCostEstimationMap, this.retrofitCostEstimation);
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {

		// Must precede getDecisionSchemeElement, because initMonteCarlo draws from this instance.
		monteCarloSim = new MonteCarloSim();
		
		DecisionSchemeElement dse = getDecisionSchemeElement();
		DecisionAttribute attribute;
		double u=0;

	    // An id missing from the map logs a warning and adds a null record under this key.
	    dse.addFeature("buildingNSdamage", findFeature(nonStructuralDamageMap, feature_guid));
	    dse.addFeature("buildingcostestimate", findFeature(retrofitCostEstimationMap, feature_guid));
		
		List<DecisionAttribute> attributeList = getAttributeList();
		// Runs before the loop so that each category already has a field name when addResult is
		// called.
		this.populateFieldMap(attributeList);
		for (Iterator<?> iter = attributeList.iterator(); iter.hasNext();) {
			attribute = (DecisionAttribute) iter.next();
			attribute.setAnalysisParameters(this.analysisInputMap);
			// Each draw index selects one of the num_simulations simulations that initMonteCarlo
			// stored on dse.
			if (this.simulated) {
				for (int i=0; i<num_simulations; i++) {
					u = attribute.getMAUTValue(this.simulated, dse, i);
					this.addResult(field_category_map.get(attribute.getDescriptor().getCategory()), u);
				}
			}
			else {
				u = attribute.getMAUTValue(this.simulated, dse, 0);
				this.addResult(field_category_map.get(attribute.getDescriptor().getCategory()), u);
			}
				
			
		}
		
	    // Now compute the average values
		double value = 0;
		// Example: with three draws giving 2, 4 and 6, the sum is 12 and the stored average is 4.
		// If two attributes share a field, both sets of draws add into the same sum. With zero
		// draws nothing is added, so no result is written.
		for (String property : attribute_values.keySet()) {
			value = attribute_values.get(property).doubleValue();
			if (this.simulated)
				value = value /num_simulations;
			resultMap.put(property, value);
		}
			

	}
	
	/**
	 * Builds a map from building id to the retrofit cost attributes of that building.
	 */
	private void populateCostFeatureMap(Map<String, FeatureAttributes> map, FeatureDataset fds) {
		if (fds==null)
			return;
		
		FeatureCollection collection = null;
		FeatureIterator iter = null;
		try {
			collection = fds.getFeatures();
			iter = collection.features();	
			while (iter.hasNext()) {
				Feature feature = iter.next();
				// Prefers bldg_id over guid; if neither column exists the record is stored under a
				// null key.
				int guidIdx= feature.getFeatureType().find("guid");
				int bldgIdx = FeatureUtils.findColumn(feature, "bldg_id");
				String fieldGuid = null;
				if (bldgIdx!=-1)
					fieldGuid = FeatureUtils.getFieldValue(feature, "bldg_id");
				else if (guidIdx!=-1)
					fieldGuid = (String) feature.getAttribute(guidIdx);
				
				FeatureAttributes nsMap = new FeatureAttributes();
				// Copies the four cost columns as they are; a building id that appears twice keeps
				// its last row.
				nsMap.setAttribute("currentcod", feature.getAttribute(feature.getFeatureType().find("currentcod")));
				nsMap.setAttribute("tolow", feature.getAttribute(feature.getFeatureType().find("tolow")));
				nsMap.setAttribute("tomoderate", feature.getAttribute(feature.getFeatureType().find("tomoderate")));
				nsMap.setAttribute("tohigh", feature.getAttribute(feature.getFeatureType().find("tohigh")));
				
				map.put(fieldGuid, nsMap);
 			}

		} catch (IOException e) {			
			error("Can't access the feature collection to build the map from.", e);
			return;
		} finally {
			collection.close(iter);
		}
		
	}
	
	/**
	 * Builds a map from building id to the non-structural damage attributes of that building.
	 */
	private void populateNSFeatureMap(Map<String, FeatureAttributes> map, FeatureDataset fds) {
		if (fds==null)
			return;
		
		FeatureCollection collection = null;
		FeatureIterator iter = null;
		try {
			collection = fds.getFeatures();
			iter = collection.features();	
			while (iter.hasNext()) {
				Feature feature = iter.next();
				// Same id resolution as the cost map: bldg_id first, then guid.
				int guidIdx= feature.getFeatureType().find("guid");
				int bldgIdx = FeatureUtils.findColumn(feature, "bldg_id");
				String fieldGuid = null;
				if (bldgIdx!=-1)
					fieldGuid = FeatureUtils.getFieldValue(feature, "bldg_id");
				else if (guidIdx!=-1)
					fieldGuid = (String) feature.getAttribute(guidIdx);
				
				FeatureAttributes nsMap = new FeatureAttributes();
				// Copies the five damage and occupancy columns; a repeated id overwrites the
				// earlier record.
				nsMap.setAttribute("appr_bldg", feature.getAttribute(feature.getFeatureType().find("appr_bldg")));
				nsMap.setAttribute("meandmg_as", feature.getAttribute(feature.getFeatureType().find("meandmg_as")));
				nsMap.setAttribute("meandmg_ds", feature.getAttribute(feature.getFeatureType().find("meandmg_ds")));
				nsMap.setAttribute("meandmg_c", feature.getAttribute(feature.getFeatureType().find("meandmg_c")));
				nsMap.setAttribute("occ_type", feature.getAttribute(feature.getFeatureType().find("occ_type")));
				map.put(fieldGuid, nsMap);
			}


		} catch (IOException e) {			
			error("Can't access the feature collection to build the map from.", e);
			return;
		} finally {
			collection.close(iter);
		}
		
	}

	
	/**
	 * Keyed by fixed names; createAnalysisInputMap instead passes the same three values under
	 * registered attribute categories.
	 */
	private void initConversionValues() {
		this.conversion_values.put("deaths", death_conversion);
		this.conversion_values.put("injuries", injury_conversion);
		this.conversion_values.put("functionloss", function_loss_conversion);
	}

	/**
	 * The field name is looked up for every attribute, but only the first mapping per category is
	 * stored.
	 */
	private void populateFieldMap(List<DecisionAttribute> list) {
		DecisionAttribute da = null;
		String var_category = null;
		String var_dbf_field = null;
		for (Iterator<DecisionAttribute> iter = list.iterator(); iter.hasNext();) {
			da = iter.next();
			var_category = da.getDescriptor().getCategory();
			var_dbf_field = getFieldName(var_category);
			if (!field_category_map.containsKey(var_category)) {
				field_category_map.put(var_category, var_dbf_field);
			}
		}
	
	}

	/**
	 * Example: adding 0.2 and then 0.3 for the same field leaves 0.5.
	 */
	private void addResult(String var, double value) {
		if (attribute_values.containsKey(var)) {
			double old = attribute_values.get(var).doubleValue();
			double newValue = old + value;
			attribute_values.put(var, newValue);
		}
		else {
			attribute_values.put(var, value);
		}
	}
	
	
	/**
	 * Shared by every attribute through setAnalysisParameters; the keys are the names the
	 * attributes read.
	 */
	private Map<String, Object> createAnalysisInputMap() {
		Map<String, Object> analysisMap = new HashMap<String, Object>();
		analysisMap.put("initialprojectcostfile", this.initialProjectCost);
		analysisMap.put("initialstructuralcostfile", this.initialStructuralCost);
		analysisMap.put("buildingoccupancydamagemultipliers", this.buildingDamageMultipliers);
		analysisMap.put("buildingpercentowneroccupied", this.percentOwnerOccupied);
		analysisMap.put("buildingdisruptioncost", this.disruptionCost);
		analysisMap.put("buildingrentalcost", this.rentalCost);
		analysisMap.put("buildingrecoverytime", this.recoveryTime);
		analysisMap.put("buildingrecoverytimemultiplier", this.recoveryTimeMultipliers);
		analysisMap.put("buildingindoorcasualtyfraction", this.indoorCasualtyTable);
		analysisMap.put("timehorizon", time_horizon);
		analysisMap.put("timemultiplier", time_multiplier);
		// The discount factor is computed by DSUtils from the rate and horizon rather than passed
		// as two raw values.
		analysisMap.put("discountfactor", DSUtils.getDiscountFactor(discount_rate, time_horizon));
		analysisMap.put("regionmultiplier", region_multiplier);
		analysisMap.put("timeofevent", time_of_event);
		analysisMap.put("buildingcollapserate",collapseRateTable);
		
		// Keyed by the category registered for each attribute class; a failed lookup returns null,
		// and then these entries share a null key and the last put wins.
		analysisMap.put(getAttributeCategory(IndoorDeaths.class), death_conversion);
		analysisMap.put(getAttributeCategory(IndoorInjuries.class), injury_conversion);
		analysisMap.put(getAttributeCategory(FunctionLoss.class), function_loss_conversion);
        
		return analysisMap;
	}
	
    /**
     * Resolves the category through the variable-category extension point; logs an error and
     * returns null when it is unknown.
     */
    private String getFieldName(String category) {
    	try {
			VariableCategoryDescriptor vcd;
			vcd = (VariableCategoryDescriptor) BaseDescriptorHelper.getDescriptor(category,
						"ncsa.maeviz.decisionsupport.variableCategory",VariableCategoryDescriptor.class);
			return vcd.getDBFFieldName();
		} catch (UnknownExtensionException e) {
			error("Cannot get the decision variable descriptor", e);
		}
		return null;
    }
	
   /**
    * Two lookups: the class name gives a descriptor tag, and that tag gives the descriptor whose
    * category is returned.
    */
   private String getAttributeCategory(Class clazz) {
    	try {
			String tag = BaseDescriptorHelper.getTagForClass(clazz.getName(),"ncsa.maeviz.decisionsupport.decisionAttribute");
			DecisionAttributeDescriptor dad = (DecisionAttributeDescriptor) BaseDescriptorHelper.getDescriptor(tag,
						"ncsa.maeviz.decisionsupport.decisionAttribute",DecisionAttributeDescriptor.class);
			return dad.getCategory();
		} catch (UnknownExtensionException e) {
			error("Cannot get the decision attribute tag", e);
		}
		return null;
    }

	/**
	 * Wraps Double and String values only; any other type, or null, returns null without a name.
	 */
	private AttributeParameter getAttributeParameter(String key, Object value) {
		AttributeParameter ap = null;
		if (value instanceof Double)
			ap = new AttributeParameter(((Double)value).doubleValue());
		else if (value instanceof String)
			ap = new AttributeParameter((String)value);
		if (ap!=null)
			ap.setName(key);
		return ap;
	}
			
    /**
     * Uses the dataset's own data and type ids; ds is dereferenced, so it must not be null.
     */
    private DatasetParameter getDatasetParameter(String key, Dataset ds) {
    	DatasetParameter dp = new DatasetParameter(ds, ds.getDataId(), ds.getTypeId());
		dp.setName(key);
		return dp;
    }

    private DecisionSchemeElement getDecisionSchemeElement() {
    	
    	double[] str_dmg_vector = null;
    	
    	// The code attribute (the field DecisionAnalysisTask reads too) is read straight from the
    	// feature and cast, so it must be a String column.
    	String newcode = (String) feature.getAttribute(feature.getFeatureType().find(
    			Messages.getString("DecisionAnalysisTask.47")));
    	DecisionSchemeElement dse = new DecisionSchemeElement(feature_guid, newcode);
    	
    	dse.addFeature("buildingDamage", feature);
    	// Probabilities of the structural damage states from the damage feature; initMonteCarlo
    	// reads the last entry as the collapse probability.
    	str_dmg_vector = DSUtils.getDamage(feature, 0);
    	this.initMonteCarlo(dse, str_dmg_vector);
    	
    	return dse;
    }
    
    /**
     * Stores num_simulations simulations on dse whether or not simulated is set; the probability
     * array must have at least one entry.
     */
    private void initMonteCarlo(DecisionSchemeElement dse, double[] probability) {
		
		for (int i=0; i<num_simulations; i++) {
		
		// Generate the structural damage random variable given multinomial 
		// probabilities that describe the structural damage states
		int variable_value = monteCarloSim.getMonteCarloValue(probability);
		RandomVariable rv = new RandomVariable("STR_DMG", variable_value);

		// Generate collapse random variable with probability equal to the last structural 
		// damage probability state
		double[] prob = new double[2];
		// Example: damage probabilities {0.5, 0.3, 0.15, 0.05} give prob = {0.95, 0.05}. This draw
		// is separate from the STR_DMG draw above, so the two values are not tied together.
		prob[0] = 1.0 - probability[probability.length-1];
		prob[1] = probability[probability.length-1];
		variable_value = monteCarloSim.getMonteCarloValue(prob);
		RandomVariable collapse = new RandomVariable("COLLAPSE", variable_value);
		
		Simulation s = new Simulation();
		s.addRandomVariable(rv);
		s.addRandomVariable(collapse);
		
		dse.addSimulation(s);
		
		}
    }

    /**
     * Returns the entry and removes it; an absent id returns null and the remove has no effect.
     */
    private BuildingNonStructuralDamage findNonStructuralDamage(Map<String, BuildingNonStructuralDamage> map, String guid) {
    	BuildingNonStructuralDamage bnsd = map.get(guid);
    	map.remove(guid);
    	return bnsd;
    }
    
    /**
     * Removes the entry once found, so a second request for the same id returns null with a
     * warning.
     */
    private FeatureAttributes findFeature(Map<String, FeatureAttributes> map, String guid) {
    	FeatureAttributes attributes = null;
    	if (map.containsKey(guid)) {
	    	attributes = map.get(guid);
	    	map.remove(guid);
    	}
    	else
    		warning("Could not find this feature with guid = "+guid);
    	return attributes;
    }
    
    /**
     * Linear scan that stops at the first matching id; every feature read must carry bldg_id or
     * guid for the comparison.
     */
    private Feature findFeature(FeatureDataset fds, String guid) {
    	if (fds==null)
    		return null;
    	Feature selectedFeature = null; 
    	FeatureCollection fc = null;
    	try {
    		fc = fds.getFeatures();
		} catch (IOException e) {
			error("Can't access the feature collection to build the map from.", e);
			return selectedFeature;
		}
		
		boolean found = false;
		FeatureIterator iter = fc.features();
		try {
			while (iter.hasNext() && !found) {
				Feature feature = iter.next();
				int guidIdx= feature.getFeatureType().find("guid");
				int bldgIdx = FeatureUtils.findColumn(feature, "bldg_id");
				String fieldGuid = null;
				if (bldgIdx!=-1)
					fieldGuid = FeatureUtils.getFieldValue(feature, "bldg_id");
				else if (guidIdx!=-1)
					fieldGuid = (String) feature.getAttribute(guidIdx);

				if (fieldGuid.equals(guid)) {
					found = true;
					selectedFeature = feature;
				}
			}
		} finally {
			// Closes the iterator even when the scan stops early or throws.
			fc.close(iter);
		}
		return selectedFeature;
    }
    

    /**
     * Keeps registry order, not the order of selectedAttributes; names that match no descriptor
     * are skipped silently.
     */
    private List<DecisionAttribute> getAttributeList() {

		String attributeID = null;
		String attributeName = null;

		BaseDescriptor[] list = BaseDescriptorHelper
				.getDescriptorsForId("ncsa.maeviz.decisionsupport.decisionAttribute");

		List<DecisionAttribute> attributeList = new ArrayList<DecisionAttribute>();
		
		DecisionAttribute attribute;
		for (BaseDescriptor desc : list) {
			attributeID = desc.getId();
			attributeName = desc.getName();
			if (selectedAttributes.contains(attributeName)) {
				attribute = createDecisionAttribute(attributeID);
				// An attribute that cannot be created logs an error and is left out, so the
				// analysis continues with the others.
				if (attribute!=null)
					attributeList.add(attribute);
				else
					error("Could not find decision attribute with id = "+attributeID, null);	
			}
		}
		
		return attributeList;
	}
	
	
	
	/**
	 * Instantiates the class registered under this id at the decision-attribute extension point;
	 * an unknown id logs an error and returns null.
	 */
	private DecisionAttribute createDecisionAttribute(String id) {
		try {
			DecisionAttribute attribute = (DecisionAttribute) BaseDescriptorHelper
				.createNewById(id, "ncsa.maeviz.decisionsupport.decisionAttribute");
			return attribute;
		} catch (UnknownExtensionException e) {
			error("Unknown attribute ID: " + id, e);
			return null;
		}
	}

	/**
	 * Read into the non-structural damage map only while that map is empty.
	 */
	public void setBuildingNSContentDamageV4(FeatureDataset ds4) {
		this.nonStructuralDamage = ds4;
	}
	
	public void setBuildingRetrofitCostEstimationResult(FeatureDataset fds) {
		this.retrofitCostEstimation = fds;
	}

	/**
	 * Used as the horizon parameter and, with the discount rate, to derive the discount factor.
	 */
	public void setTimeHorizon(double time_horizon) {
		this.time_horizon = time_horizon;
	}

	public void setDiscountRate(double discount_rate) {
		this.discount_rate = discount_rate;
	}

	public void setTimeMultiplier(double time_multiplier) {
		this.time_multiplier = time_multiplier;
	}

	public void setRegionMultiplier(double region_multiplier) {
		this.region_multiplier = region_multiplier;
	}

	/**
	 * Sets both how many draws are made per building and the divisor for the averages when
	 * simulated.
	 */
	public void setNumberOfSimulations(int num_simulations) {
		this.num_simulations = num_simulations;
	}

	public void setTimeOfEvent(String time_of_event) {
		this.time_of_event = time_of_event;
	}

	public void setDeathMonetaryConversion(double death_conversion) {
		this.death_conversion = death_conversion;
	}
            
	public void setInjuryMonetaryConversion(double injury_conversion) {
		this.injury_conversion = injury_conversion;
	}
            
	public void setFunctionLossMonetaryConversion(double function_loss_conversion) {
		this.function_loss_conversion = function_loss_conversion;
	}
	
	public void setBuildingOccupancyDamageMultiplier(TableDataset multipliers) {
		this.buildingDamageMultipliers = multipliers;
	}
	
	public void setBuildingInitialStructureCost(TableDataset initialStructuralCost) {
		this.initialStructuralCost = initialStructuralCost;
	}
	
	public void setBuildingInitialProjectCost(TableDataset initialProjectCost) {
		this.initialProjectCost = initialProjectCost;
	}
	
	public void setBuildingPercentOwnerOccupied(TableDataset percentOwnerOccupied) {
		this.percentOwnerOccupied = percentOwnerOccupied;
	}
	
	public void setBuildingDisruptionCost(TableDataset disruptionCost) {
		this.disruptionCost = disruptionCost;
	}
	
	public void setBuildingRentalCost(TableDataset rentalCost) {
		this.rentalCost = rentalCost;
	}
	
	public void setBuildingRecoveryTime(TableDataset buildingRecoveryTime) {
		this.recoveryTime = buildingRecoveryTime;
	}
	
	public void setBuildingRecoveryTimeMultiplier(TableDataset recoveryTimeMultiplier) {
		this.recoveryTimeMultipliers = recoveryTimeMultiplier;
	}

	public List<String> getSelectedAttributes() {
		return selectedAttributes;
	}

	/**
	 * Entries must match descriptor names exactly to select an attribute.
	 */
	public void setSelectedAttributes(List<String> selectedAttributes) {
		this.selectedAttributes = selectedAttributes;
	}

	public TableDataset getCollapseRateTable() {
		return collapseRateTable;
	}

	public void setCollapseRateTable(TableDataset collapseRateTable) {
		this.collapseRateTable = collapseRateTable;
	}

	public boolean isSimulated() {
		return simulated;
	}

	/**
	 * Also decides whether handleFeature loops over every draw index or evaluates index 0 once.
	 */
	public void setSimulated(boolean simulated) {
		this.simulated = simulated;
	}

	public TableDataset getIndoorCasualtyTable() {
		return indoorCasualtyTable;
	}

	public void setIndoorCasualtyTable(TableDataset indoorCasualtyTable) {
		this.indoorCasualtyTable = indoorCasualtyTable;
	}
	
}
