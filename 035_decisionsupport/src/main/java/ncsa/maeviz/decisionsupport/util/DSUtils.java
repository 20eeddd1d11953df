/*
 * Static helpers for the decision-support analyses. They read each building's damage-state
 * probabilities and mean damage from GIS features, turn probabilities into a damage-state label,
 * and price retrofits between code levels. They also derive economic multipliers: category
 * conversion values, occupant counts and a discount factor. The populate and create methods copy
 * source columns into attribute bundles under lower-case keys, and findCostToRetrofit and its
 * helpers read those same keys back, so both sides must keep the same spelling. The only shared
 * state is one Monte Carlo simulator and the logger.
 */
package ncsa.maeviz.decisionsupport.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.FeatureAttributes;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.decisionsupport.MonteCarloSim;
import ncsa.maeviz.decisionsupport.descriptors.VariableCategoryDescriptor;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class DSUtils
{

    public static final String KEY_BLDGDAMAGE = "buildingDamage";
    public static final String KEY_BLDGNSDAMAGE = "buildingNSdamage";
    public static final String KEY_BUILDINGCOSTESTIMATE = "buildingcostestimate";
    public static final String KEY_BUILDING_RETROFIT_COST = "buildingRetrofitCostResult";
    public static final String KEY_BUILDING_UTILITY_FUNCTIONS = "buildingutilityfunctions";
    
    public static final String KEY_SELECTEDATTRIBUTES = "selectedattributes";
    public static final String KEY_BUILDINGRETROFITCOST = "buildingRetrofitCostData";
    
    /**
     * Used for lookup failures in findFeature and getConversionValue; the populate methods and the
     * iterator close in findFeature print stack traces instead.
     */
    private static final Logger logger = Logger.getLogger(DSUtils.class);
    
    public static final String PARAM_TIMEOFEVENT = "timeofevent";
    public static final String PARAM_TIMEHORIZON = "timehorizon";
    public static final String PARAM_DISCOUNTRATE = "discountrate";
    public static final String PARAM_TIMEMULTIPLIER = "timemultiplier";
    public static final String PARAM_REGIONMULTIPLIER = "regionmultiplier";
    public static final String PARAM_DISCOUNTFACTOR = "discountfactor";
    public static final String PARAM_NUMBEROFOCCUPANTS = "numberofoccupants";
    public static final String PARAM_NUMBEROFSIMULATIONS = "numsimulations";
    public static final String PARAM_RISKATTITUDE = "riskattitude";
    public static final String PARAM_OUTPUTALLMONTECARLORESULTS = "outputallsimulations";
    public static final String PARAM_INITIALPROJECTCOSTFILE = "initialprojectcostfile";
    public static final String PARAM_INITIALSTRUCTURALCOSTFILE = "initialstructuralcostfile";
    public static final String PARAM_BUILDINGOCCUPANCYMULTIPLIERS = "buildingoccupancydamagemultipliers";

    
    public static final String PARAM_BUILDINGPERCENTOWNEROCCUPIED = "buildingpercentowneroccupied";
    public static final String PARAM_BUILDINGDISRUPTIONCOST = "buildingdisruptioncost";
    public static final String PARAM_BUIlDINGRENTALCOST = "buildingrentalcost";
    public static final String PARAM_BUILDINGRECOVERYTIME = "buildingrecoverytime";
    public static final String PARAM_BUILDINGRECOVERYTIMEMULTIPLIER= "buildingrecoverytimemultiplier";
    public static final String PARAM_BUILDINGCOLLAPSERATE = "buildingcollapserate";
    public static final String PARAM_BUILDINGINDOORCASUALTYFRACTION = "buildingindoorcasualtyfraction";
    
    /**
     * One simulator serves every caller of getMonteCarloValue, so any state it keeps lasts across
     * calls and threads.
     */
    private static MonteCarloSim monteCarloSim = new MonteCarloSim();


    /**
     * Returns the label of the state with the largest probability. Indices 0 to 3 are tested in
     * order, so a tie goes to the lower state. For example, {0.1, 0.5, 0.3, 0.1} has its maximum
     * 0.5 at index 1 and yields Moderate. A maximum beyond index 3, or a NaN value (it sorts last
     * and equals nothing), leaves the default Insignificant. An empty array throws, and an array
     * shorter than four throws once the tests run past its end.
     */
    public static String getExpectedDamageState(double[] dmgs){
      	// Sort a copy so the original positions can still be compared against the maximum
      	double[] sorted = dmgs.clone();
    	Arrays.sort(sorted);
    	String dmgStr = "Insignificant";
    	if (sorted[sorted.length-1] == dmgs[0])
    		dmgStr = "Insignificant";
    	else if (sorted[sorted.length-1] == dmgs[1])
    		dmgStr = "Moderate";
    	else if (sorted[sorted.length-1] == dmgs[2])
    		dmgStr = "Heavy";
    	else if (sorted[sorted.length-1] == dmgs[3])
    		dmgStr = "Complete";
    	
    	return dmgStr;
    }

    /**
     * Maps a state index to its label; any index outside 0 to 3 falls back to Insignificant.
     */
    public static String getExpectedDamageState(int index){
    	String dmgStr = "Insignificant";

    	if (index == 0)
    		dmgStr = "Insignificant";
    	else if (index == 1)
    		dmgStr = "Moderate";
    	else if (index == 2)
    		dmgStr = "Heavy";
    	else if (index == 3)
    		dmgStr = "Complete";
    	
    	return dmgStr;
    }


	/**
	 * Only index 1 means collapse; 0 and every other value return no.
	 */
	public static String getCollapse(int collapseIndex) {
		if (collapseIndex == 0)
			return "no";
		else if (collapseIndex == 1)
			return "yes";
		else
			return "no";
	}
    
	/**
	 * Reads the four damage-state probabilities for one feature. If the feature type has the exact
	 * column Insignific, the capitalised spellings are used; otherwise the lower-case spellings
	 * are used.
	 */
	public static double[] getDamage(Feature feature, int networkOption) {
		double[] damages = new double[4];
		if(feature.getFeatureType().find("Insignific") != -1){
			// Option 0 reads the plain columns, option 2 the _as columns and option 1 the _ds
			// columns; any other option returns four zeros.
			if (networkOption == 0){
				// Each value goes through toString and Double.parseDouble, so an attribute whose
				// text is not a number throws NumberFormatException.
				damages[0] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Insignific")).toString());
				damages[1] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Moderate")).toString());
				damages[2] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Heavy")).toString());
				damages[3] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Complete")).toString());

			}else if (networkOption == 2){
				damages[0] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Insig_as")).toString());
				damages[1] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Mod_as")).toString());
				damages[2] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Heavy_as")).toString());
				damages[3] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Comp_as")).toString());

			}
			else if (networkOption == 1){
				damages[0] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Insig_ds")).toString());
				damages[1] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Mod_ds")).toString());
				damages[2] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Heavy_ds")).toString());
				damages[3] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("Comp_ds")).toString());

			}
		}else{
			if (networkOption == 0){
				damages[0] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("insignific")).toString());
				damages[1] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("moderate")).toString());
				damages[2] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("heavy")).toString());
				damages[3] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("complete")).toString());

			}else if (networkOption == 2){
				damages[0] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("insig_as")).toString());
				damages[1] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("mod_as")).toString());
				damages[2] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("heavy_as")).toString());
				damages[3] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("comp_as")).toString());
			}
			else if (networkOption == 1){
				damages[0] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("insig_ds")).toString());
				damages[1] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("mod_ds")).toString());
				damages[2] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("heavy_ds")).toString());
				damages[3] = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("comp_ds")).toString());
			}
		}
		return damages;
	}
	
	
	/**
	 * Reads one mean damage value, from capitalised column names only: option 0 reads MeanDamage,
	 * 1 reads MeanDmg_as and 2 reads MeanDmg_ds. Any other option returns 0.
	 */
	public static double getMeanDamage(Feature feature, int networkOption) {

		double meanDamage = 0;
		if (networkOption == 0)
		{
			
			meanDamage = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("MeanDamage")).toString());

		}else if (networkOption == 1){
			
			meanDamage = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("MeanDmg_as")).toString());

		}
		else if (networkOption == 2){
			
			meanDamage = Double.parseDouble(feature.getAttribute(feature.getFeatureType().find("MeanDmg_ds")).toString());

		}
		return meanDamage;
	}
	
	/**
	 * Scans the dataset in order for the feature whose FeatureId attribute equals guid. Returns
	 * null when the dataset is null, when no iterator can be opened, or when nothing matches. The
	 * FeatureId value is cast to String, so a value of another type throws ClassCastException.
	 */
	public static Feature findFeature(String guid, FeatureDataset fds)
	{
		if(fds == null)
		{
			System.out.println("featureDataset is null");
			return null;
		}

		FeatureIterator i = null;
		try
		{
			i = fds.getFeatures().features();
		}
		catch(IOException e)
		{
			logger.error("Could not get feature iterator for building dataset.", e);
			return null;
		}

		boolean found = false;
		Feature feature = null;

		try
		{
			// The loop stops at the first match, so if several features share an id, the earliest
			// one in iteration order is returned.
			while(i.hasNext() && !found)
			{
				Feature fnext = i.next();
				if( ((String)fnext.getAttribute(fnext.getFeatureType().find("FeatureId"))).equals(guid) )
				{
					found = true;
					feature = fnext;
				}
			}
		}
		finally
		{
			try
			{
				// The close runs in finally, so the iterator is handed back whether the scan hits,
				// misses or throws.
				fds.getFeatures().close(i);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return feature;
	}

	/**
	 * Returns the cost of moving a building from its currentcod level to targetcode, comparing
	 * names without regard to case. The same level costs 0, and a current level other than
	 * Pre-Code, Low-Code or Moderate-Code also yields 0. Expects a bundle laid out like those from
	 * createCostFeatureAttribute or populateCostFeatureMap.
	 */
	public static double findCostToRetrofit(FeatureAttributes buildingCosts, String targetcode) {
		String precode = buildingCosts.getAttribute("currentcod").toString();
		double cost = 0.0;
		if (precode.equalsIgnoreCase(targetcode))
			cost = 0.0;
		else if (precode.equalsIgnoreCase("Pre-Code"))
		{
			cost = findCostToRetrofitFromPreCode(buildingCosts, targetcode);
		}
		else if (precode.equalsIgnoreCase("Low-Code"))
		{
			cost = findCostToRetrofitFromLowCode(buildingCosts, targetcode);
		}
		else if (precode.equalsIgnoreCase("Moderate-Code"))
		{
			cost = findCostToRetrofitFromModCode(buildingCosts, targetcode);
		}
		return cost;
	}

	// Costs are stored as retrofit costs starting from Pre-Code
	private static double findCostToRetrofitFromPreCode(
			FeatureAttributes buildingCosts, String targetcode) 
	{
		
		// Returns the stored figure directly; a target of Pre-Code or any unrecognised level
		// returns 0.
		double cost = 0;
		if (targetcode.equalsIgnoreCase("Low-Code"))
		{
			cost = Double.parseDouble(buildingCosts.getAttribute("tolow").toString());
		}
		else if (targetcode.equalsIgnoreCase("Moderate-Code"))
		{
			cost = Double.parseDouble(buildingCosts.getAttribute("tomoderate").toString());
		}
		else if (targetcode.equalsIgnoreCase("High-Code"))
		{
			cost = Double.parseDouble(buildingCosts.getAttribute("tohigh").toString());
		}
		return cost;

		
	}

	// Cost from Low-Code is the Pre-Code cost to the target minus the Pre-Code to Low-Code cost
	private static double findCostToRetrofitFromLowCode(
			FeatureAttributes buildingCosts, String targetcode) {
		// Subtracts the Pre-Code to Low-Code step, which this building already has. With tolow
		// 100, tomoderate 250 and tohigh 400, the step to Moderate-Code costs 150 and the step to
		// High-Code costs 300. Targets at or below Low-Code return 0.
		double cost = 0;
		
		if (targetcode.equalsIgnoreCase("Moderate-Code"))
		{
			double precodetomod = Double.parseDouble(buildingCosts.getAttribute("tomoderate").toString());
			double precodetolow = Double.parseDouble(buildingCosts.getAttribute("tolow").toString());
			cost = (precodetomod - precodetolow);
		}
		else if (targetcode.equalsIgnoreCase("High-Code"))
		{
			double precodetohigh = Double.parseDouble(buildingCosts.getAttribute("tohigh").toString());
			double precodetolow = Double.parseDouble(buildingCosts.getAttribute("tolow").toString());
			cost = precodetohigh-precodetolow;
			
		}
		
		return cost;
	}

	/**
	 * Same baseline rule starting from Moderate-Code: with tomoderate 250 and tohigh 400 the step
	 * to High-Code costs 150, and every other target returns 0.
	 */
	private static double findCostToRetrofitFromModCode(
			FeatureAttributes buildingCosts, String targetcode) {
		double cost = 0;
		
		if (targetcode.equalsIgnoreCase("High-Code"))
		{
			double precodetohigh = Double.parseDouble(buildingCosts.getAttribute("tohigh").toString());
			double precodetomod = Double.parseDouble(buildingCosts.getAttribute("tomoderate").toString());
			cost = precodetohigh-precodetomod;
			
		}
	
		return cost;
	
	}
	
	/**
	 * Returns the multiplier for a decision category. A value supplied in parameters takes
	 * precedence; otherwise the conversion value in the category's extension descriptor is parsed.
	 * If no descriptor is registered, the error is logged and 1.0 is returned, so amounts stay
	 * unscaled.
	 */
	public static double getConversionValue(
			Map<String, AnalysisParameter> parameters, String category) {
		double conversionValue = 1.0;
		if (parameters.containsKey(category))
		{
			// The actual value is cast to Double, so a parameter holding another type throws
			// ClassCastException.
			conversionValue = (Double)parameters.get(category).getActualValue();
		}
		else
		{
			VariableCategoryDescriptor descriptor;
			try 
			{
				descriptor = (VariableCategoryDescriptor)BaseDescriptorHelper.getDescriptor(category, "ncsa.maeviz.decisionsupport.variableCategory", VariableCategoryDescriptor.class);
				conversionValue = Double.parseDouble(descriptor.getConversionValue());
			
			} 
			catch (UnknownExtensionException e) 
			{
				logger.error("Could not find a descriptor for the decision category " + category);
			}
		}
		return conversionValue;
	}

	/**
	 * Returns the occupant count for an option, matched case-sensitively: Average gives 3.5, Day
	 * gives 5.0 and any other string gives 2.0. The initial 1 is therefore never returned, and a
	 * null option throws.
	 */
	public static double getNumberOfOccupants(String option) 
	{
		double numOfOccupants = 1;
		if (option.equals("Average"))
			numOfOccupants = 3.5;
		else if (option.equals("Day"))
			numOfOccupants = 5.0;
		else
			numOfOccupants = 2.0;
		
		return numOfOccupants;
		
	}

	/**
	 * Turns a percentage discount rate into a factor over timeHorizon years, with inflation fixed
	 * at zero. With R = 1/(1 + rate/100) it computes (1 - R^(T+1)) / (T(1 - R)), which is the sum
	 * of R^0 to R^T divided by T. For example, rate 10 and T 1 give R of about 0.909 and a factor
	 * of about 1.909.
	 */
	public static double getDiscountFactor(double discountRate, double timeHorizon)
	{
		double discountFactor = 0;
	    double discount_rate = discountRate/100;
        double inflation_rate = 0;
        double R;
        double A;
                
        R = (1 + inflation_rate)/(1+discount_rate); 

        // A zero rate makes R exactly 1, where the formula would divide zero by zero, so the
        // factor is set to 1 instead.
        if(R==1) {
        	discountFactor = 1;
        } else {

        	double RN = Math.pow(R,(timeHorizon+1));
        	// With a non-zero rate and a horizon of 0 the denominator is zero, so the result is
        	// infinite rather than an exception.
        	A = (1-RN)/(timeHorizon*(1-R));
        	discountFactor = A;
        }

		return discountFactor;
	}

	/**
	 * Hands the probability array to the shared simulator and returns its integer result
	 * unchanged.
	 */
	public static int getMonteCarloValue(double[] dmgs) {
		return monteCarloSim.getMonteCarloValue(dmgs);
	}

	/**
	 * Fills buildingCostMap with one cost bundle per feature of costDataset. The key is bldg_id
	 * when that column exists and guid otherwise, and a null dataset leaves the map untouched. A
	 * later feature with the same id overwrites an earlier one, and a feature with neither column
	 * is stored under a null key.
	 */
	public static void populateCostFeatureMap(Map<String, FeatureAttributes> buildingCostMap,
			FeatureDataset costDataset) {
		
		if(costDataset == null)
			return;
		
		FeatureCollection building_features = null;
		FeatureIterator iterator = null;
		try
		{
			building_features = costDataset.getFeatures();
			iterator = building_features.features();
			while(iterator.hasNext()) 
			{
				Feature feature = iterator.next();
				String fid=null;
				String guidOrBldg = "guid";
				
				int featureId = feature.getFeatureType().find(guidOrBldg);
				
				// Prefer bldg_id, fall back to guid
				int index = FeatureUtils.findColumn(feature, "bldg_id");
				if (index != -1)
				{
					fid = FeatureUtils.getFieldValue(feature, "bldg_id");
				}
				else if (featureId != -1)
				{
					fid = (String) feature.getAttribute(featureId); 
				}

				FeatureAttributes buildingCosts = new FeatureAttributes(); 
				
				// Source columns are looked up by their camel-case names but stored under the
				// lower-case keys that findCostToRetrofit reads.
				buildingCosts.setAttribute("currentcod", feature.getAttribute(FeatureUtils.findColumn(feature, "currentCod")));
				buildingCosts.setAttribute("tolow", feature.getAttribute(FeatureUtils.findColumn(feature, "toLow")));
				buildingCosts.setAttribute("tomoderate", feature.getAttribute(FeatureUtils.findColumn(feature, "toModerate")));
				buildingCosts.setAttribute("tohigh", feature.getAttribute(FeatureUtils.findColumn(feature, "toHigh")));
				
				buildingCostMap.put(fid, buildingCosts);
			}
		}
		catch(IOException e)
		{
			// An IOException is printed and ends the scan; entries already added stay in the map.
			e.printStackTrace();
		}
		finally
		{
			// The null check covers a failure inside getFeatures, when there is no collection to
			// close the iterator on.
			if (building_features != null)
				building_features.close(iterator);
		}

	}

	/**
	 * Uses the same walk and key rule as populateCostFeatureMap, but stores the Appr_Bldg, three
	 * MeanDmg and Occ_Type columns under lower-case keys.
	 */
	public static void populateNSFeatureMap(Map<String, FeatureAttributes> buildingNSMap,
			FeatureDataset buildingDataset) {

		if(buildingDataset == null)
			return;
		
		FeatureCollection building_features = null;
		FeatureIterator iterator = null;
		try
		{
			building_features = buildingDataset.getFeatures();
			iterator = building_features.features();
			while(iterator.hasNext()) 
			{
				Feature feature = iterator.next();
				String fid=null;
				
				// Holds the column index of guid, or -1 when the feature type lacks that column.
				int guidOrBldg = feature.getFeatureType().find("guid");
				
				// Prefer bldg_id, fall back to guid
				int index = FeatureUtils.findColumn(feature, "bldg_id");
				if (index != -1)
				{
					fid = FeatureUtils.getFieldValue(feature, "bldg_id");
				}
				else if (guidOrBldg != -1)
				{
					fid = (String) feature.getAttribute(guidOrBldg); 
				}
				FeatureAttributes attributesTemp = new FeatureAttributes(); 
				attributesTemp.setAttribute("appr_bldg", feature.getAttribute(FeatureUtils.findColumn(feature, "Appr_Bldg")));
				attributesTemp.setAttribute("meandmg_as", feature.getAttribute(FeatureUtils.findColumn(feature, "MeanDmg_as")));
				attributesTemp.setAttribute("meandmg_ds", feature.getAttribute(FeatureUtils.findColumn(feature, "MeanDmg_ds")));
				attributesTemp.setAttribute("meandmg_c", feature.getAttribute(FeatureUtils.findColumn(feature, "MeanDmg_c")));
				attributesTemp.setAttribute("occ_type", feature.getAttribute(FeatureUtils.findColumn(feature, "Occ_Type")));
				
				buildingNSMap.put(fid, attributesTemp);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (building_features != null)
				building_features.close(iterator);
		}

	}

	/**
	 * For appr_bldg, meandmg_c and occ_type, the lower-case column wins and the capitalised
	 * spelling is the fallback. The two mean damage columns are read in either spelling.
	 */
	public static FeatureAttributes createNSFeatureAttribute(
			Feature feature) {
		FeatureAttributes attributesTemp = new FeatureAttributes();
		
		// find returns -1 when the exact lower-case column is absent, which selects the
		// capitalised fallback below.
		int index = feature.getFeatureType().find("appr_bldg");
		if (index != -1)
		{	
			attributesTemp.setAttribute("appr_bldg", feature.getAttribute(index));
		}
		else
		{
			attributesTemp.setAttribute("appr_bldg", feature.getAttribute(feature.getFeatureType().find("Appr_Bldg")));
		}
		
		attributesTemp.setAttribute("meandmg_as", feature.getAttribute(FeatureUtils.findColumn(feature, "MeanDmg_as")));
		attributesTemp.setAttribute("meandmg_ds", feature.getAttribute(FeatureUtils.findColumn(feature, "MeanDmg_ds")));
		
		index = feature.getFeatureType().find("meandmg_c");
		if (index != -1)
		{	
			attributesTemp.setAttribute("meandmg_c", feature.getAttribute(index));
		}
		else
		{
			attributesTemp.setAttribute("meandmg_c", feature.getAttribute(feature.getFeatureType().find("MeanDmg_c")));
		}
		index = feature.getFeatureType().find("occ_type");
		
		if (index != -1)
		{	
			attributesTemp.setAttribute("occ_type", feature.getAttribute(index));
		}
		else
		{
			attributesTemp.setAttribute("occ_type", feature.getAttribute(feature.getFeatureType().find("Occ_Type")));
		}
		return attributesTemp;
	
	}
	
	
	/**
	 * Builds, for a single feature, the same cost bundle that populateCostFeatureMap stores per
	 * feature, in the layout findCostToRetrofit expects.
	 */
	public static FeatureAttributes createCostFeatureAttribute(
			Feature feature) {
		FeatureAttributes attributesTemp = new FeatureAttributes();
		
		attributesTemp.setAttribute("currentcod", feature.getAttribute(FeatureUtils.findColumn(feature, "currentCod")));
		attributesTemp.setAttribute("tolow", feature.getAttribute(FeatureUtils.findColumn(feature, "toLow")));
		attributesTemp.setAttribute("tomoderate", feature.getAttribute(FeatureUtils.findColumn(feature, "toModerate")));
		attributesTemp.setAttribute("tohigh", feature.getAttribute(FeatureUtils.findColumn(feature, "toHigh")));
		
		return attributesTemp;
	
	}

}
