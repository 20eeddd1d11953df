/*
 * Base for decision attributes. It holds the analysisParameters map, which subclasses read for
 * datasets, multipliers and factors when they compute a value. It looks up this class's
 * extension-point descriptor lazily, and uses the descriptor's category to find a dollar
 * conversion value. Subclasses must say whether they are monetary.
 */
package ncsa.maeviz.decisionsupport.types;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.types.AnalysisParameter;
import ncsa.maeviz.decisionsupport.IDecisionAnalysis;
import ncsa.maeviz.decisionsupport.descriptors.DecisionAttributeDescriptor;
import ncsa.maeviz.decisionsupport.util.DSUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;

/**
 * DecisionAttribute defines a gis attribute class for use in decision analysis
 */
public abstract class DecisionAttribute implements IDecisionAnalysis {
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Used both to find the tag for the concrete class and to fetch its descriptor.
	 */
	public static final String EXT_PT = "ncsa.maeviz.decisionsupport.decisionAttribute";

	/**
	 * Stays null until getDescriptor is first called, and remains null if the lookup failed, so
	 * later calls try again.
	 */
	private DecisionAttributeDescriptor daDescriptor;
	protected boolean checkedData = false;
	
	/**
	 * These labels are fallback attribute names, tried when the lowercase name is not in the
	 * feature type.
	 */
	protected static final String APPR_BLDG_LBL = "Appr_Bldg";
	protected static final String MEAN_DMG_LBL = "MeanDamage";
	protected static final String MEAN_DMG_AS_LBL = "MeanDmg_as";
	protected static final String MEAN_DMG_DS_LBL = "MeanDmg_ds";
	protected static final String MEAN_DMG_C_LBL = "MeanDmg_c";
	protected static final String OCC_TYPE_LBL = "Occ_Type";
	protected static final String BLDG_AREA_LBL = "Sq_Foot";
	protected static final String STRTYPE2_LBL = "STR_TYP2";
	
	/**
	 * Damage state names; disruption cost maps them to table columns 1 to 4.
	 */
	protected static final String DS_INSIGNIFICANT = "Insignificant";
	protected static final String DS_MODERATE = "Moderate";
	protected static final String DS_HEAVY = "Heavy";
	protected static final String DS_COMPLETE = "Complete";
	
	//parameters used for analysis
	protected Map<String,Object> analysisParameters = new HashMap<String, Object>();
	
	/**
	 * Returns the live map, so changes made by the caller reach later computations.
	 */
	public Map<String,Object> getAnalysisParameters(){
		
		return analysisParameters;
	}

	/**
	 * Replaces the map by reference; it must already hold keys such as "timemultiplier" and
	 * "discountfactor" before subclass values are computed.
	 */
	public void setAnalysisParameters(Map<String,Object> analysisParameters){
		
		this.analysisParameters = analysisParameters;
	}
	/**
	 * Empty body: nothing is checked here.
	 */
	public void checkForRequiredData(String[] keys, String[] dataTypeIDs){
		
	}
	/**
	 * getter for the extension point descriptor object
	 * @return The descriptor.
	 */
	public DecisionAttributeDescriptor getDescriptor() {
		if (daDescriptor == null) {
			initDescriptor();
		}
		return daDescriptor;
	}

	/**
	 * Initializes the descriptor object.
	 */
	protected void initDescriptor() {
		try {
			daDescriptor = (DecisionAttributeDescriptor) BaseDescriptorHelper
			.getDescriptor(BaseDescriptorHelper.getTagForClass(
					this.getClass().getName(), EXT_PT),
					EXT_PT, DecisionAttributeDescriptor.class);
		} catch (UnknownExtensionException e) {
			// The failure is logged only at debug level, and the descriptor stays null.
			logger.debug("error getting descriptor for " + getClass());
		}
	}
	
	public abstract boolean isMonetary();

	/**
	 * @return the dollars per unit of the attribute's category: the parameter of that name, else
	 *         the category's default
	 */
	protected double getConversionValue() {
		// The category name doubles as a parameter key.
		String category = getDescriptor().getCategory();
		Object conversion = analysisParameters.get(category);
		// A Number under that key wins, so {category: 12} gives 12.0. Otherwise DSUtils is given
		// an empty parameter map and returns the category's default.
		return conversion instanceof Number ? ((Number) conversion).doubleValue() : DSUtils.getConversionValue(
				new HashMap<String, AnalysisParameter>(), category);
	}

	
	/**
	 * No-op; datasets reach subclasses through analysisParameters instead.
	 */
	public void setRequiredDataset(String dsType, Dataset ds) {
	}
	//make sure data associated with required keys are loaded
	protected boolean isDataLoaded(String[] keys, Map<String, AnalysisParameter> loadedData){
		// An empty keys array counts as loaded.
		boolean found = true;
		for(int i = 0; i < keys.length; i++){
			if(loadedData.containsKey(keys[i]) == false){
				found = false;
				// Setting i past the end stops the scan at the first missing key.
				i = keys.length;
			}
		}
		return found;
	}
}
