package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.TableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.FeatureAttributes;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;

import org.apache.log4j.Logger;

/**
 * Monetary decision attribute costed from the element's "buildingNSdamage" feature, using its
 * meandmg_as damage ratio, appraised value and an occupancy multiplier.
 */
public class ASNonStructuralRepairCost extends DecisionAttribute {
	private final Logger logger = Logger.getLogger(getClass());
	//Buildings data
	private static final String BUILDINGOCCUPANCYDMGMULTIPLIERS = "ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0";
	private static final String[] key = {"buildingoccupancydamagemultipliers"};
	private static final String[] dataTypeID = {BUILDINGOCCUPANCYDMGMULTIPLIERS};
	
	private int meanDamageCol = -1;
	private int appraisedValCol = -1;
	private int occTypeCol = -1;
	
	private StringBuffer errorMessages = new StringBuffer();
	
	/**
	 * Returns 0 when the element has no "buildingNSdamage" feature or no multiplier table is
	 * loaded. isMeanTemp is not read, so every call gives the same value.
	 */
	private double getRepairCost(boolean isMeanTemp, DecisionSchemeElement dse){
		FeatureAttributes fa = (FeatureAttributes)dse.getFeature("buildingNSdamage");
		if(fa == null){
			return 0;
		}
		
		//get appraised bldg value
		double appr_bldg = Double.parseDouble(fa.getAttribute(("appr_bldg")).toString());
		//average mean dmg ratio
		double dr = ((Double)fa.getAttribute("meandmg_as")).doubleValue();
		TableDataset ds = null;
		if(analysisParameters.containsKey("buildingoccupancydamagemultipliers")){
			ds = (TableDataset)analysisParameters.get("buildingoccupancydamagemultipliers");
			//gets occupancy type for this feature
			String occType = fa.getAttribute("occ_type").toString();
			// getMultiplier adds one, so 1 reads table column 2, since column 0 holds the
			// occupancy type.
			int variableNumber = 1;
			// Example: dr 0.1, appr_bldg 200000 and multiplier 0.3, with time multiplier and
			// discount factor both 1.0, gives 6000.
			double occMultiplier = getMultiplier(occType,variableNumber, ds.getTableModel());
			//multiply by percent occupancy multiplier for cost in interval.
			return dr * appr_bldg * ((Double)analysisParameters.get("timemultiplier")).doubleValue() 
			* ((Double)analysisParameters.get("discountfactor")).doubleValue() * occMultiplier;
		}
		else{
			logger.error("No dataset found with required breakdown of appraised value into structural " +
					"and non structural portions.");
			return 0.0;
		}
	}
	//gets acceleration sensitive non structural repair cost for element
	public double getECAMonetaryValue(boolean isMeanTemp, DecisionSchemeElement dse, int variableNumber){
		return getRepairCost(isMeanTemp, dse);
	}
	
	public double getMAUTValue(boolean isMeanTemp, DecisionSchemeElement dse, int variableNumber){
		return getECAMonetaryValue(isMeanTemp, dse, variableNumber);
	}
	
	public boolean isMonetary() {
		return true;
	}
	//gets the multiplier associated with the given occupancy type and damageindex
	private double getMultiplier(String occupancyType, int damageIndex,
			TableModel model) {
		// Occupancy names match case-insensitively and the first matching row wins. Cells hold
		// percentages as strings, so "30" becomes 0.30.
		for(int i = 0; i < model.getRowCount(); i++){
			if(((String)model.getValueAt(i, 0)).equalsIgnoreCase(occupancyType)){
				return Double.parseDouble((String)model.getValueAt(i, damageIndex+1))/100.0;
			}
		}
		// An unmatched occupancy is recorded in errorMessages and a fixed multiplier is used
		// instead.
		errorMessages.append("Did not find occupancy content multiplier for occupancy = " 
				+ occupancyType + "\n");
		//return some average value if occupancy type was not found in table.
		return 0.266;
	}

}
