/*
 * Computes a building's nonstructural repair cost from the "meandmg_ds" damage ratio and returns
 * it as a money value. The cost is the appraised value times that ratio, times an occupancy
 * multiplier from the table under "buildingoccupancydamagemultipliers", times the "timemultiplier"
 * and "discountfactor" parameters. getECAMonetaryValue and getMAUTValue both reach
 * getNonStructuralRepairCost, which reads analysisParameters at call time. Unlike content loss, a
 * missing table is logged and yields zero instead of a lookup.
 */
package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.TableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.FeatureAttributes;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;

import org.apache.log4j.Logger;

public class DSNonStructuralRepairCost extends DecisionAttribute {
	private final Logger logger = Logger.getLogger(getClass());
	
	//Buildings data
	private static final String BUILDINGOCCUPANCYDMGMULTIPLIERS = "ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0";
	private static final String[] key = {"buildingoccupancydamagemultipliers"};
	private static final String[] dataTypeID = {BUILDINGOCCUPANCYDMGMULTIPLIERS};
	private int meanDamageCol = -1;
	private int appraisedValCol = -1;

	
	private StringBuffer errorMessages = new StringBuffer();
	//gets non structural repair cost for element
	private double getNonStructuralRepairCost(boolean isMeanTemp, DecisionSchemeElement dse){
		// An element without this feature contributes no cost.
		FeatureAttributes fa = (FeatureAttributes)dse.getFeature("buildingNSdamage");
		if(fa == null)
			return 0.0;
		//value that repair cost will eventually be assigned to
		double value = 0.0;
		//get appraised bldg value
		double appr_bldg = Double.parseDouble(fa.getAttribute(("appr_bldg")).toString());
		//value that will hold non structural %
		double ns_percent = 0.0;
		//value that will hold the occupancy multiplier
		double occMultiplier = 0.0;
		double dr = 0.0;
			
		// The damage ratio must be stored as a Double, or the cast throws.
		dr = ((Double)fa.getAttribute("meandmg_ds")).doubleValue();
		
		TableDataset ds = null;
		if(analysisParameters.containsKey("buildingoccupancydamagemultipliers")){
			ds = (TableDataset)analysisParameters.get("buildingoccupancydamagemultipliers");
			String occType = fa.getAttribute("occ_type").toString();
			// Index 2 reads table column 3, since getMultiplier skips column 0, which holds the
			// occupancy.
			int variableNumber = 2;
			occMultiplier = getMultiplier(occType, variableNumber, ds.getTableModel());//returns the multiplier for the occupancy
		}
		else{
			// Without the multiplier table the repair cost is reported as zero, not estimated.
			logger.error("No dataset found with required breakdown of appraised value into structural " +
					"and non structural portions.");
			return 0.0;
		}

		//get repair cost
		value = appr_bldg * dr *((Double)analysisParameters.get("timemultiplier")).doubleValue() 
		* occMultiplier * ((Double)analysisParameters.get("discountfactor")).doubleValue();
		// For example, appraised 100000, dr 0.2, multiplier 0.3, and time and discount multipliers
		// of 1 give 6000.
		return value;
	}
	//gets non structural repair cost for element and simulation variable
	public double getECAMonetaryValue(boolean isMeanTemp, DecisionSchemeElement dse, int variableNumber){
		// isMeanTemp and variableNumber do not change the result, so every simulation gets the
		// same cost.
		return getNonStructuralRepairCost(isMeanTemp, dse);
	}
	
	public double getMAUTValue(boolean isMeanTemp, DecisionSchemeElement dse, int variableNumber){
		return getECAMonetaryValue(isMeanTemp, dse, variableNumber);
	}
	
	public boolean isMonetary() {
		return true;
	}
	
	/**
	 * Scans the rows in order and returns the first one that matches the occupancy, ignoring case.
	 */
	private double getMultiplier(String occupancyType, int damageIndex,
			TableModel model) {
		for(int i = 0; i < model.getRowCount(); i++){
			if(((String)model.getValueAt(i, 0)).equalsIgnoreCase(occupancyType)){
				// The cell holds a percentage string, so "30" gives 0.3.
				return Double.parseDouble((String)model.getValueAt(i, damageIndex+1))/100.0;
			}
		}
		// Unmatched occupancies are noted in errorMessages, which this class does not read back.
		errorMessages.append("Did not find occupancy content multiplier for occupancy = " 
				+ occupancyType + "\n");
		// The fallback multiplier is used for any occupancy not in the table.
		return 0.5;
	}

}
