package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;
import ncsa.maeviz.decisionsupport.util.DSUtils;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;

/**
 * DisruptionCost defines an individual gis decision support(ds) type.
 */
public class DisruptionCost extends DecisionAttribute  {
	private final Logger logger = Logger.getLogger(getClass());

	private static final String DEFAULT_BUILDINGPERCENTOWNEROCCUPIED_ID = "ncsa.maeviz.decisionsupport.schemas.buildingPercentOwnerOccupied.v1.0";
	private static final String DEFAULT_BUILDINGDISRUPTIONCOST_ID = "ncsa.maeviz.decisionsupport.schemas.buildingDisruptionCost.v1.0";

	/**
	 * Keys line up by index with dataTypeID, and both tables are read from analysisParameters
	 * under these keys.
	 */
	private static final String[] key = {"buildingpercentowneroccupied","buildingdisruptioncost"};
	
	private static final String[] dataTypeID = {DEFAULT_BUILDINGPERCENTOWNEROCCUPIED_ID,DEFAULT_BUILDINGDISRUPTIONCOST_ID};		

	private int occTypeCol = -1;//occupancy type
	private int areaCol = -1;//building area
	/**
	 * Set by getECAMonetaryValue just before each calculation and read while sampling.
	 */
	private int simNumber;//used for getting temporal value

	//gets disruption cost for element and specific simulation number (sample)
	private double getDisruptionCost(boolean isMeanTemp, DecisionSchemeElement dse){
		Feature fa = ((Feature)dse.getFeature("buildingDamage"));
		if(fa == null)
			return 0.0;
		double value = 0.0;
		// When isMeanTemp is false, the cost is weighted across all damage states. When it is
		// true, it uses the damage state sampled for simNumber.
		if(!isMeanTemp){
			value = getMeanDisruptionCost(fa);
		}
		else{
			//occupancy type for building that we got from feature attribute
			occTypeCol = fa.getFeatureType().find("occ_type");
			if(occTypeCol == -1){
				occTypeCol = fa.getFeatureType().find(OCC_TYPE_LBL);
			}
			String occupancy = fa.getAttribute(occTypeCol).toString();
			areaCol = fa.getFeatureType().find("sq_foot");
			if(areaCol == -1){
				areaCol = fa.getFeatureType().find(BLDG_AREA_LBL);
			}
			double area = Double.parseDouble(fa.getAttribute(areaCol).toString());
			TableDataset tableDataset = null;
			//load the building percent owner occupied dataset
			if(analysisParameters.containsKey("buildingpercentowneroccupied")){
				tableDataset = (TableDataset)analysisParameters.get("buildingpercentowneroccupied");
			}
			else{
				logger.error("we should never make it here");
			}
			//find the percent owner occupied for the particular occupancy type of the feature
			double percentOwnerOccupied = findOwnerOccupied(occupancy, tableDataset);

			//get the expected damage state of this feature
			int damageStateInteger = 0;
			// The sampled value of random variable 0 is turned into a damage state name.
			String expectedDamageState =  DSUtils.getExpectedDamageState(dse.getSimulation(simNumber).getRandomVariable(0).getVariableValue());
			
			TableDataset buildingDisruptionCosts = null;
			//load the disruption cost table dataset
			if(analysisParameters.containsKey("buildingdisruptioncost")){
				buildingDisruptionCosts = (TableDataset)analysisParameters.get("buildingdisruptioncost");
			}
			//find the disruption cost for the occupancy and expected damage state
			double costDisruption = findDisruptionCost(occupancy, expectedDamageState, buildingDisruptionCosts);

			// The owner and renter terms add back to costDisruption for any percentage. For
			// example, 0.3*c + 0.7*c = c, so the result is costDisruption * area.
			value = ((1.00 - percentOwnerOccupied) * (costDisruption ) + (percentOwnerOccupied) 
					* (costDisruption)) * area;

			// Example: a cost of 10 per unit area over 1000 units gives 10000. With multipliers
			// 1.2, 1.0 and 0.9 the result is 10800.
			value = value * 
			((Double)analysisParameters.get("timemultiplier")).doubleValue() *
			((Double)analysisParameters.get("regionmultiplier")).doubleValue() *
			((Double)analysisParameters.get("discountfactor")).doubleValue();
			return value;
		}
		
		return value;
	}
	//averages disruption cost across states
	private double getMeanDisruptionCost(Feature fa) {
		//get occupancy type of feature
		occTypeCol = fa.getFeatureType().find("occ_type");
		if(occTypeCol == -1){
			occTypeCol = fa.getFeatureType().find(OCC_TYPE_LBL);
		}
		String occupancy = fa.getAttribute(occTypeCol).toString();
		areaCol = fa.getFeatureType().find("sq_foot");
		if(areaCol == -1){
			areaCol = fa.getFeatureType().find(BLDG_AREA_LBL);
		}
		double area = Double.parseDouble(fa.getAttribute(areaCol).toString());
		TableDataset tableDataset = null;
		//load the building percent owner occupied dataset
		if(analysisParameters.containsKey("buildingpercentowneroccupied")){
			tableDataset = (TableDataset)analysisParameters.get("buildingpercentowneroccupied");
		}
		else{
			logger.error("we should never make it here");
		}
		//find the percent owner occupied for this feature's occupancy type
		double percentOwnerOccupied = findOwnerOccupied(occupancy, tableDataset);

		//all damage states to average over
		String[] expectedDamageState =  new String[]{DS_INSIGNIFICANT,DS_MODERATE,DS_HEAVY,DS_COMPLETE};
		double costDisruption = 0.0;
		TableDataset buildingDisruptionCosts = null;
		//load the disruption cost table dataset
		if(analysisParameters.containsKey("buildingdisruptioncost")){
			buildingDisruptionCosts = (TableDataset)analysisParameters.get("buildingdisruptioncost");
		}
		//multiply percentage of building in each damage state by corresponding disruption cost for that occupancy type.
		double insignificant = ((Double)fa.getAttribute(FeatureUtils.findColumn(fa, "insignific"))).doubleValue();
		double moderate = ((Double)fa.getAttribute(FeatureUtils.findColumn(fa, "moderate"))).doubleValue();
		double heavy = ((Double)fa.getAttribute(FeatureUtils.findColumn(fa, "heavy"))).doubleValue();
		double complete = ((Double)fa.getAttribute(FeatureUtils.findColumn(fa, "complete"))).doubleValue();
		costDisruption = insignificant * findDisruptionCost(occupancy, expectedDamageState[0], buildingDisruptionCosts)
		+ moderate *findDisruptionCost(occupancy, expectedDamageState[1], buildingDisruptionCosts)
		+ heavy *findDisruptionCost(occupancy, expectedDamageState[2], buildingDisruptionCosts)
		+ complete *findDisruptionCost(occupancy, expectedDamageState[3], buildingDisruptionCosts);

		double value =  ((1.00 - percentOwnerOccupied) * (costDisruption ) + (percentOwnerOccupied) 
				* (costDisruption)) * area;

		value = value * 
		((Double)analysisParameters.get("timemultiplier")).doubleValue() *
		((Double)analysisParameters.get("regionmultiplier")).doubleValue()*
		((Double)analysisParameters.get("discountfactor")).doubleValue();
		return value;
	}
	//finds percent occupied for given occupancy
	private double findOwnerOccupied(String occupancyType, TableDataset tableDataset) {
		// Without the table (the caller has logged it) the share is that of an unmatched occupancy.
		if(tableDataset == null) return 0.5;
		DefaultTableModel  model = tableDataset.getTableModel();
		for(int i = 0; i < model.getRowCount(); i++){
			if(((String)model.getValueAt(i, 0)).equalsIgnoreCase(occupancyType)){
				// Column 1 holds a percentage, so 60 becomes 0.6. An unmatched occupancy uses 0.5.
				return Double.parseDouble(model.getValueAt(i, 1).toString())/100.0;//data needs to be a percentage, not a decimal
			}
		}
		
		return 0.5;
		
	}
	
	//return disruption cost for given occupancy type and damage state
	private double findDisruptionCost(String occupancyType, String expectedDmgState,
			TableDataset tabDataset) {
		// The column comes from the state name, and an unknown name reads column 1.
		int damageStateColumn = getDisruptionCostDamageColumn(expectedDmgState);
		// Without the table no cost is found, as for an occupancy not in it.
		if(tabDataset == null){
			logger.error("No disruption cost table found.");
			return 0;
		}
		DefaultTableModel  model = tabDataset.getTableModel();
		for(int i = 0; i < model.getRowCount(); i++){
			if(((String)model.getValueAt(i, 0)).equalsIgnoreCase(occupancyType)){
				return Double.parseDouble(model.getValueAt(i, damageStateColumn).toString());
			}
		}
	
		// An occupancy not in the table contributes no disruption cost.
		return 0;
		
	}
	//gets disruption cost (monetary value) for element
	public double getECAMonetaryValue(boolean isMeanTemp, DecisionSchemeElement dse, int variableNumber){
		//store current simulation number for getting the sampled value
		this.simNumber = variableNumber;
		
		return getDisruptionCost(isMeanTemp, dse);
	}
	//gets damage state column
	private int getDisruptionCostDamageColumn(String dmgState) {
		if(dmgState.equalsIgnoreCase(DS_INSIGNIFICANT))
			return 1;
		if(dmgState.equalsIgnoreCase(DS_MODERATE))
			return 2;
		if(dmgState.equalsIgnoreCase(DS_HEAVY))
			return 3;
		if(dmgState.equalsIgnoreCase(DS_COMPLETE))
			return 4;
		return 1; //should be an exception
	}

	/**
	 * The MAUT value is the monetary value unchanged.
	 */
	public double getMAUTValue(boolean isMeanTemp, DecisionSchemeElement dse, int variableNumber){
		return getECAMonetaryValue(isMeanTemp, dse, variableNumber);
	}

	public boolean isMonetary() {
		return true;
	}

}
