/*
 * Scores each building feature's code upgrades by utility per unit of cost and picks the best one,
 * alongside the utility of the as-built inventory. preProcess must run first. It builds the
 * category-to-field map and monetary conversions from decision attribute descriptors, and derives
 * per-field weights from the utility function table or from user weights. The first time it runs
 * on this instance, it also sums each field over the iterating dataset. handleFeature then reads
 * those shared totals for every feature, swaps this building's values for its upgraded
 * counterpart's, evaluates utility curve expressions from the table, and writes the four utilities
 * and the best alternative into resultMap. Upgraded features are found by GUID in a working copy
 * of the upgrade datasets.
 */
package ncsa.maeviz.decisionsupport.tasks;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.ExpressionEvaluationException;
import ncsa.gis.util.CalcUtil;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.decisionsupport.descriptors.VariableCategoryDescriptor;
import ncsa.maeviz.decisionsupport.types.DecisionAttribute;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class IndividualUtilityAnalysisTask extends SimpleFeatureTask {
	private final Logger logger = Logger.getLogger(this.getClass());
	private String riskAttitude;
	private TableDataset utilityFunctionTable;
	/**
	 * Monetary conversions scale the risk-averse average range of injuries, deaths and function
	 * loss when weights are computed; total monetary cost uses 1.0.
	 */
	private double deathMonetaryConversion;
	private double functionLossMonetaryConversion;
	private double injuryMonetaryConversion;
	
	private double deathWeight;
	private double injuryWeight;
	private double functionLossWeight;
	private double monetaryLossWeight;
	private String weightSpecification;
	/**
	 * Set only through setWeightSpecification; true when the specification is exactly
	 * "User-Defined".
	 */
	private boolean userDefinedUtilityWeights;
	/**
	 * Input datasets of upgraded building results; preProcess copies them so that lookups can drop
	 * datasets without changing this list.
	 */
	private List<FeatureDataset> upgradedBuildingResults;
	private Map<String, Double> attribScalingFactors; //key=field name, value=scaling factor
	private Map<String,String> fieldCategoryMap; // key=attribute, value=field name
	private Map<String,Double> conversionValues; //key=attribute, value=conversion factor to monetary loss units		
	private Map<String, Double> asBuiltFieldValues; //key=field name, value = as-built total loss value
	private static final String[] decisionFields = new String[]{"death", "injury", "funct_loss","monet_loss"};
	
	private double asBuiltUtility;  //traverse fieldCategoryMap and for each key in that map
									//get field value  from "asBuiltFieldValues", concatenate
									// to expression and compute utility. Add to running count.
	public int count = 0; //num times we've been run during the currently running simulation
	
	/**
	 * Working copy used by findUpgradedBuilding: a dataset that yields a match is removed, so
	 * later lookups for any feature skip it. It is rebuilt on each preProcess.
	 */
	private List<FeatureDataset> upgradedBuildingResultsReference;
	
	protected void preProcess() {
		// Copying into a LinkedList gives a mutable list detached from the input, since a list
		// from Arrays.asList alone is fixed-size and would reject removal.
		upgradedBuildingResultsReference = new LinkedList(Arrays.asList(upgradedBuildingResults.toArray(new FeatureDataset[upgradedBuildingResults.size()])));
		fieldCategoryMap = new HashMap();
		conversionValues = new HashMap();
		// populateFieldMap must run before initScalingFactors and populateAsBuiltFieldValues,
		// because both iterate fieldCategoryMap and read conversionValues.
		populateFieldMap(getAttributeList());
		
		initScalingFactors();
		// The as-built totals survive across runs of this instance and are summed only the first
		// time, while the maps and weights are rebuilt on every run.
		if (asBuiltFieldValues == null){
			asBuiltFieldValues = new HashMap();
			populateAsBuiltFieldValues();
		}
		count++;
	}
	
	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";	
	/**
	 * Formats the current local time with DATE_FORMAT_NOW, using a new formatter on each call.
	 */
	public static String now() {
	  Calendar cal = Calendar.getInstance();
	  SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
	  return sdf.format(cal.getTime());
	}
	
	/**
	 * Sums, per mapped field, the parsed value of every feature in the iterating dataset, starting
	 * each field at 0.0. Example: deaths values 1.5 and 2.0 on two features give 3.5. An
	 * IOException is logged and leaves whatever partial totals were summed; a non-numeric value
	 * throws from parseDouble.
	 */
	private void populateAsBuiltFieldValues() {
		FeatureCollection fc = null;
		FeatureIterator fi = null;

		try {
			fc = iteratingDataset.getFeatures();
			fi = fc.features();

			while (fi.hasNext()) {
				Feature f = fi.next();
				for (String attribute : fieldCategoryMap.keySet()){
					String attrib = fieldCategoryMap.get(attribute);
					double currVal = 0.0;
					if (asBuiltFieldValues.containsKey(attrib)){
						currVal = asBuiltFieldValues.get(attrib);
					}
					double addVal = Double.parseDouble(FeatureUtils.getFieldValue(f, attrib));
					asBuiltFieldValues.put(attrib, currVal + addVal);
				}			
			}
		} catch (IOException e) {
			logger.error(e);
		} finally {
			if (fc != null) {
				// Closing through the collection releases the iterator even when reading failed
				// partway.
				fc.close(fi);
			}
		}	
	}

	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {			
		// The as-built utility depends only on the shared totals and weights, so the "utility"
		// column holds the same value for every feature in a run.
		asBuiltUtility = getAsBuiltUtility();
		// The codes are read under the names the building retrofit analysis writes, in any case.
		String oldCode = FeatureUtils.getFieldValue(feature, "Old Code");
		double lowUpgradeUtility = getLowCodeUpgradeUtility(oldCode);		
		double modCodeUpgradeUtility = getModCodeUpgradeUtility(oldCode);		
		double highCodeUpgradeUtility = getHighCodeUpgradeUtility(oldCode);	
		String bestAlternative = getBestAlternative(lowUpgradeUtility, modCodeUpgradeUtility, highCodeUpgradeUtility); 		
		resultMap.put("utility", asBuiltUtility);
		resultMap.put("util_low", lowUpgradeUtility);
		resultMap.put("util_mod", modCodeUpgradeUtility);
		resultMap.put("util_high", highCodeUpgradeUtility);
		resultMap.put("best_alt", bestAlternative);
	}
	
	/**
	 * Ties go to the lower code: Low wins any tie it is part of, and Moderate beats High when the
	 * two are equal. Example: 0.2, 0.2, 0.1 gives "Low-Code"; 0.1, 0.3, 0.3 gives "Moderate-Code";
	 * all zeros, as for a building with no upgrade found, gives "Low-Code".
	 */
	private String getBestAlternative(double lowUpgradeUtility,
			double modCodeUpgradeUtility, double highCodeUpgradeUtility) {
		if ((lowUpgradeUtility >= modCodeUpgradeUtility) && (lowUpgradeUtility >= highCodeUpgradeUtility)){
			return "Low-Code";
		} else if ((modCodeUpgradeUtility > lowUpgradeUtility) && (modCodeUpgradeUtility >= highCodeUpgradeUtility)){
			return "Moderate-Code";
		} else { // high code is better than both low and moderate
			return "High-Code";
		}
	}

	/**
	 * Only Pre-, Low- and Moderate-Code buildings can move to High. Any other code, or a building
	 * with no matching upgraded feature, scores 0.0. The score is the inventory utility with this
	 * building upgraded, divided by the upgraded feature's cost.
	 */
	private double getHighCodeUpgradeUtility(String oldCode) {
		if (!(oldCode.equals("High-Code"))){
			if ((oldCode.equals("Pre-Code")) || (oldCode.equals("Low-Code")) || (oldCode.equals("Moderate-Code"))){
				Feature fclone = findUpgradedBuilding("High-Code");
				if (fclone == null){
					return 0.0;
				} else {
					double bldgCost = getBuildingCost(fclone);
					return getUtilityForUpgrade(fclone)/bldgCost;
				}
			}
		}
		return 0.0;
	}

	/**
	 * Follows the same scheme as the High case, but only Pre- and Low-Code buildings qualify.
	 */
	private double getModCodeUpgradeUtility(String oldCode) {
		if (!(oldCode.equals("Moderate-Code"))){ //this bldg can't be upgraded to itself
			if ((oldCode.equals("Pre-Code")) || (oldCode.equals("Low-Code"))){
				Feature fclone = findUpgradedBuilding("Moderate-Code");
				if (fclone == null){
					return 0.0;
				} else {
					double bldgCost = getBuildingCost(fclone);
					return getUtilityForUpgrade(fclone)/bldgCost;
				}
			}
		}
		return 0.0;
	}

	/**
	 * Only Pre-Code buildings can move to Low.
	 */
	private double getLowCodeUpgradeUtility(String oldCode) {
		if (!(oldCode.equals("Low-Code"))){ //this bldg can't be upgraded to itself
			if (oldCode.equals("Pre-Code")){
				Feature fclone = findUpgradedBuilding("Low-Code");
				if (fclone == null){
					return 0.0;
				} else {
					double bldgCost = getBuildingCost(fclone);
					return getUtilityForUpgrade(fclone)/bldgCost;
				}
			}
		}
		return 0.0;
	}

	/**
	 * Reads the "cost" field and replaces zero with 0.01 after a warning, so the division in the
	 * upgrade scores stays finite. Example: a utility of 0.5 then scores 50.0. A missing or
	 * non-numeric cost throws from parseDouble.
	 */
	protected double getBuildingCost(Feature fclone) {
		double bldgCost;
		bldgCost = (Double.parseDouble(FeatureUtils.getFieldValue(fclone, "cost")));
		if (bldgCost==0.0){
			warning("This building had a cost of 0.0, to avoid divide by zero error we reset to 0.01: " + (this.feature));
			bldgCost = 0.01;
		}
		return bldgCost;
	}

	/**
	 * Returns the first feature with this building's GUID and the requested new code, scanning
	 * datasets in list order. Datasets that throw IOException are skipped.
	 */
	private Feature findUpgradedBuilding(String newCode) {
		String guid = FeatureUtils.getGUID(feature);		
		boolean found = false;
		Feature out = null;
		for (FeatureDataset fds : upgradedBuildingResultsReference) {
			FeatureCollection fc = null;
			FeatureIterator fi = null;
			try {
				fc = fds.getFeatures();
				fi = fc.features();
				// found stops the scan of the current dataset at the first match, which is then
				// returned from that dataset.
				while ((found == false) && fi.hasNext()) {
					Feature f = fi.next();
					String fguid = FeatureUtils.getGUID(f);					
					if (fguid.equals(guid)){  
						// The name of the code column comes from the message bundle; a feature
						// with the right GUID but another code is passed over.
						if (FeatureUtils.getFieldValue(f, Messages.getString("DecisionAnalysisTask.47")).equals(newCode)){
								out = f;
								found = true;
						}
					}
				}
			} catch (IOException e) {
				//some feature datasets throw errors and need to be skipped
			} finally {
				if (fc != null) {
					fc.close(fi);
				}
			}
			if (found) {
				//once datasets have been accessed, remove from list to avoid future duplicate access.
				upgradedBuildingResultsReference.remove(fds);
				return out;
			}
		}
		return null;
	}

	/**
	 * Sums, per category, the clamped utility of the inventory-wide field total under the chosen
	 * risk attitude, multiplied by that field's weight; a field with no weight contributes 0.
	 * Example: utilities 0.6 and 0.9 with weights 0.4 and 0.6 give 0.24 + 0.54 = 0.78.
	 */
	private double getAsBuiltUtility(){
		double total = 0.0;
		for (String attribute : fieldCategoryMap.keySet()){
			String fieldName = fieldCategoryMap.get(attribute);
			double fieldValue = asBuiltFieldValues.get(fieldName); //this fieldvalue is use to get the expression from this risk attitude class of utility curve
			String expr = getExpression(attribute, riskAttitude, fieldValue);
			double scalingFactor = 0.0;
			if (attribScalingFactors.containsKey(fieldName)){
				scalingFactor = attribScalingFactors.get(fieldName);
			}
			double utilResult = getUtility(expr);
			utilResult = utilResult * scalingFactor;
			total += utilResult;
		}
		return total;
	}
		
	public double getUtilityForUpgrade(Feature clonedFeature){		    	
		double total = 0.0;
		// Iterates field names rather than categories, so evaluateUtility has to map each name
		// back to its category.
		for (String fieldName: asBuiltFieldValues.keySet()){
			double fieldValue = asBuiltFieldValues.get(fieldName);
			
			//for utility calculation, we subtract the building's contribution and then add the upgraded building's contribution
			fieldValue = fieldValue - ((Double) this.feature.getAttribute(feature.getFeatureType().find(fieldName))) + ((Double) clonedFeature.getAttribute(clonedFeature.getFeatureType().find(fieldName)));

			double scalingFactor = 0.0;
			if (attribScalingFactors.containsKey(fieldName)){ //scaling factor is used to multiple by utility result
				scalingFactor = attribScalingFactors.get(fieldName);
			}
			total += evaluateUtility(fieldName, fieldValue)*scalingFactor;
		}
		return total;
		
    }
	
	
	/**
	 * Finds the first category mapped to fieldName by a linear scan, then evaluates that
	 * category's curve for the chosen risk attitude at value, clamped to [0, 1].
	 */
	public double evaluateUtility(String fieldName, double value){
		double utilResult;
		String category = null;
		boolean found = false;
		Iterator keys = fieldCategoryMap.keySet().iterator();
		while ((found == false) && keys.hasNext()){
			category = (String) keys.next(); 
			if (fieldCategoryMap.get(category).equals(fieldName)){
				found=true;
			}
		}
		String expr = getExpression(category, riskAttitude, value);
		utilResult = getUtility(expr);
		return utilResult;
	}
	
	
	/**
	 * Table rows hold the attribute in column 1, the risk attitude in column 2 and the equation in
	 * column 8; the first row matching both is used.
	 */
	private String getExpression(String attribute, String attitude, double fieldValue){
		DefaultTableModel dtm = utilityFunctionTable.getTableModel();
		String expr = "";
		for (int i=0; i<dtm.getRowCount();i++){
			String curveAttribute = (String) dtm.getValueAt(i, 1);
			String curveAttitude = (String) dtm.getValueAt(i, 2);
			if ((attribute.equals(curveAttribute)) && (curveAttitude.equals(attitude))){
				String equation = (String) dtm.getValueAt(i, 8);
				// A US-locale "0.0" pattern prints a dot, no grouping and at least one decimal, so
				// 1234.5 stays "1234.5" and 3 becomes "3.0", and the expression parser sees a
				// plain number.
				DecimalFormat decFormat2 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)); 
				decFormat2.setMaximumFractionDigits(9999);
				String fieldValueStr = decFormat2.format(fieldValue);
				// The variable must appear in the equation as "* x". Every such occurrence is
				// replaced, and any other spelling of x is left unchanged.
				equation = equation.replace("* x", "* " + fieldValueStr);
				expr = equation;
				return expr;
			}
		}
		error("did not find a utility curve match for attribute = " + attribute + " and risk attitude = " + attitude, null);
		return null;
	}
	
	
	/**
	 * Clamps the result to [0, 1]. An invalid expression is reported and then thrown.
	 */
	private double getUtility(String expr){		
		try {
			double d = CalcUtil.evaluate(expr);
			// Clamping example: -0.2 becomes 0.0 and 1.3 becomes 1.0.
			if (d<0){
				d = 0.0;
			}
			if (d>1){
				d=1.0;
			}
			return d;
		} catch (ExpressionEvaluationException ee) {
			error("Utility expression was invalid: " + expr, ee);
			throw new IllegalArgumentException("Utility expression was invalid: " + expr, ee);
		}
	}
		
	
	/**
	 * Computed weights always use the "Risk Averse" rows, whatever riskAttitude is set to. Each
	 * category's average range from column 5 is multiplied by its monetary conversion, which
	 * defaults to 1.0. Each result is then divided by their sum, so the weights add up to 1.
	 * Example: deaths 2 × 100 = 200 and monetary cost 300 × 1 = 300 give weights of 0.4 and 0.6.
	 */
	private void initScalingFactors(){
		final String riskAttitude = "Risk Averse";
		DefaultTableModel dtm = utilityFunctionTable.getTableModel();
		attribScalingFactors = new HashMap();
		double totalAvgRange = 0;
		Iterator it = fieldCategoryMap.keySet().iterator();
		while (it.hasNext()){
			String attribute = (String) it.next(); 
			String fieldName = fieldCategoryMap.get(attribute);
			if (userDefinedUtilityWeights){
				// User weights apply only to the four category names below; any other category
				// gets no factor and so contributes nothing to the utility sums.
				if (attribute.equals("deaths")){
					attribScalingFactors.put(fieldName, deathWeight);
				} else if (attribute.equals("injuries")){
					attribScalingFactors.put(fieldName, injuryWeight);
				} else if (attribute.equals("functionloss")){
					attribScalingFactors.put(fieldName, functionLossWeight);
				} else if (attribute.equals("totalmonetarycost")){
					attribScalingFactors.put(fieldName, monetaryLossWeight);
				}
			} else { //need to computed weights so add risk-averse range to totalAvgRange
				for (int i=0; i<dtm.getRowCount();i++){
					String curveAttribute = (String) dtm.getValueAt(i, 1);
					String curveAttitude = (String) dtm.getValueAt(i, 2);
					if ((attribute.equals(curveAttribute)) && (curveAttitude.equals(riskAttitude))){
						double avgRange = Double.parseDouble(dtm.getValueAt(i, 5).toString());
						double conversionFactor = 1.0;
						if (conversionValues.containsKey(attribute)){
							conversionFactor = conversionValues.get(attribute);
						}	
						avgRange = avgRange * conversionFactor;
						totalAvgRange += avgRange;
						attribScalingFactors.put(fieldCategoryMap.get(attribute), avgRange);
					}
				}
			}
		}
		if (!userDefinedUtilityWeights){ //need to divide each scaling factor by the totalAvgRange
			Iterator it2 = attribScalingFactors.keySet().iterator(); 
			while (it2.hasNext()){
				String key = (String) it2.next(); 
				double scalingFactor = attribScalingFactors.get(key);
				scalingFactor = scalingFactor / totalAvgRange;
				attribScalingFactors.put(key, scalingFactor);
			}
		}
	}
	
	/**
	 * Instantiates every decision attribute contributed under the descriptor id; any that cannot
	 * be created are reported and left out.
	 */
	private List<DecisionAttribute> getAttributeList() {
		List attributes = new ArrayList();
		BaseDescriptor[] descriptors = BaseDescriptorHelper
				.getDescriptorsForId("ncsa.maeviz.decisionsupport.decisionAttribute");
		for (BaseDescriptor d : descriptors) {
			String id = d.getId();
			DecisionAttribute a = createDecisionAttribute(id);
			if (a != null) {
				attributes.add(a);
			} else {
				error("Could not find decision attribute with id = " + id, null);
			}
		}
		return attributes;
	}

	private DecisionAttribute createDecisionAttribute(String id) {
		try {
			DecisionAttribute da = (DecisionAttribute) BaseDescriptorHelper
					.createNewById(id, "ncsa.maeviz.decisionsupport.decisionAttribute");

			return da;
		} catch (UnknownExtensionException e) {
			error("Unknown attribute ID: " + id, e);
		}
		return null;
	}
	
	/**
	 * The first attribute seen for a category fixes its field name, and repeated categories are
	 * ignored. Only injuries, deaths and functionloss get monetary conversion factors.
	 */
	private void populateFieldMap(List<DecisionAttribute> decAttribs) {
		for (DecisionAttribute a : decAttribs) {
			String attribute = a.getDescriptor().getCategory();
			String fieldName = getFieldName(attribute);
			if (!fieldCategoryMap.containsKey(attribute)){
				fieldCategoryMap.put(attribute, fieldName);
				if (attribute.equals("injuries")){
					conversionValues.put(attribute, injuryMonetaryConversion);
				} else if (attribute.equals("deaths")){
					conversionValues.put(attribute, deathMonetaryConversion);
				} else if (attribute.equals("functionloss")){
					conversionValues.put(attribute, functionLossMonetaryConversion);
				}
			}

		}
	}

	/**
	 * Resolves the category's variable descriptor to its DBF field name, or reports the error and
	 * returns null.
	 */
	private String getFieldName(String attribute) {
		try {
			VariableCategoryDescriptor md = (VariableCategoryDescriptor) BaseDescriptorHelper
					.getDescriptor(attribute, "ncsa.maeviz.decisionsupport.variableCategory",
							VariableCategoryDescriptor.class);
			return md.getDBFFieldName();
		} catch (UnknownExtensionException e) {
			error("Error getting the decision variable category descriptor", e);
		}
		return null;
	}

	public String getWeightSpecification() {
		return weightSpecification;
	}

	public void setWeightSpecification(String weightSpecification) {
		// Only the exact text "User-Defined" selects user weights; any other value selects
		// computed weights, and null throws. It must be set before preProcess, which reads the
		// flag.
		if (weightSpecification.equals("User-Defined")){
			userDefinedUtilityWeights = true;
		} else {
			userDefinedUtilityWeights = false;
		}
		this.weightSpecification = weightSpecification;
	}

	public double getDeathWeight() {
		return deathWeight;
	}

	public void setDeathWeight(double deathWeight) {
		this.deathWeight = deathWeight;
	}

	public double getInjuryWeight() {
		return injuryWeight;
	}

	public void setInjuryWeight(double injuryWeight) {
		this.injuryWeight = injuryWeight;
	}

	public double getFunctionLossWeight() {
		return functionLossWeight;
	}

	public void setFunctionLossWeight(double functionLossWeight) {
		this.functionLossWeight = functionLossWeight;
	}

	public double getMonetaryLossWeight() {
		return monetaryLossWeight;
	}

	public void setMonetaryLossWeight(double monetaryLossWeight) {
		this.monetaryLossWeight = monetaryLossWeight;
	}	

	public String getRiskAttitude() {
		return riskAttitude;
	}

	public void setRiskAttitude(String riskAttitude) {
		this.riskAttitude = riskAttitude;
	}

	public TableDataset getUtilityFunctionTable() {
		return utilityFunctionTable;
	}

	public void setUtilityFunctionTable(TableDataset utilityFunctionTable) {
		this.utilityFunctionTable = utilityFunctionTable;
	}

	public double getDeathMonetaryConversion() {
		return deathMonetaryConversion;
	}

	public void setDeathMonetaryConversion(double deathMonetaryConversion) {
		this.deathMonetaryConversion = deathMonetaryConversion;
	}

	public double getFunctionLossMonetaryConversion() {
		return functionLossMonetaryConversion;
	}

	public void setFunctionLossMonetaryConversion(double functionLossMonetaryConversion) {
		this.functionLossMonetaryConversion = functionLossMonetaryConversion;
	}

	public double getInjuryMonetaryConversion() {
		return injuryMonetaryConversion;
	}

	public void setInjuryMonetaryConversion(double injuryMonetaryConversion) {
		this.injuryMonetaryConversion = injuryMonetaryConversion;
	}

	public List<FeatureDataset> getUpgradedBuildingResults() {
		return upgradedBuildingResults;
	}


	public void setUpgradedBuildingResults(
			List<FeatureDataset> upgradedBuildingResults) {
		// The list is kept by reference; preProcess copies its contents on each run.
		this.upgradedBuildingResults = upgradedBuildingResults;
	}
	
}
