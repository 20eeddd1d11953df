/*
 * Computes a building's content loss as a money value for the decision element. The loss is the
 * mean content damage ratio times the appraised value, times an occupancy multiplier read from a
 * table in analysisParameters, times the "timemultiplier" and "discountfactor" parameters.
 * getECAMonetaryValue and getMAUTValue both lead to getContentLoss and ignore isMeanTemp and
 * variableNumber, so every simulation gets the same value. The parameter map must be filled before
 * any value is asked for.
 */
package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.TableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.FeatureAttributes;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;

import org.apache.log4j.Logger;

public class ContentLoss extends DecisionAttribute {
	private final Logger logger = Logger.getLogger(getClass());
	//Buildings data
	private static final String DEFAULT_CONTENTMULTIPLIERFILE_ID = "ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0";
	private  String[] key = {"buildingoccupancydamagemultipliers"};
	private  String[] dataTypeID = {DEFAULT_CONTENTMULTIPLIERFILE_ID};
	
	private int appraisedValCol = -1;
	private int occTypeCol  = -1;
	private int meanDamageCol = -1;
	
	private StringBuffer errorMessages = new StringBuffer();
	//gets content loss for an element
	private double getContentLoss(DecisionSchemeElement dse){
		
		// An element with no "buildingNSdamage" feature counts as zero loss.
		FeatureAttributes fa = (FeatureAttributes)dse.getFeature("buildingNSdamage");
		if(fa == null)
			return 0.0;//should probably do more error checking here
		
		//get appraised value of building
		double appr_bldg = Double.parseDouble(fa.getAttribute(("appr_bldg")).toString());
		//get occupancy type
		String occType = fa.getAttribute("occ_type").toString();
		
		//get mean damage ratio
		double dr = 0.0;
		// The attribute must be stored as a Double, or the cast throws.
		dr = ((Double)fa.getAttribute("meandmg_c")).doubleValue();
		//get multiplier data
		TableDataset ds = null;
		if(analysisParameters.containsKey("buildingoccupancydamagemultipliers")){
			ds = (TableDataset)analysisParameters.get("buildingoccupancydamagemultipliers");
		}
		// Index 3 selects table column 4, because getMultiplier adds one to skip the occupancy
		// column.
		int variableNumber = 3;
		double occMultiplier = getMultiplier(occType, variableNumber, ds.getTableModel());
		//get content value
		double value = dr * appr_bldg * ((Double)analysisParameters.get("timemultiplier")).doubleValue() 
						* occMultiplier * ((Double)analysisParameters.get("discountfactor")).doubleValue();
		// For example, dr 0.1, appraised 200000, multiplier 0.4, and time and discount multipliers
		// of 1 give 8000.
		return value;
	}
	//gets multiplier for given occupancy type and damage index
	private double getMultiplier(String occupancyType, int dmgIndex,	TableModel model) {
		// The first row whose column 0 equals the occupancy, ignoring case, wins.
		for(int i = 0; i < model.getRowCount(); i++){
			if(((String)model.getValueAt(i, 0)).equalsIgnoreCase(occupancyType)){
				// Table values are percentages, so "40" becomes 0.4.
				return Double.parseDouble((String)model.getValueAt(i, dmgIndex+1))/100.0;
			}
		}
		// A missing occupancy is only recorded in errorMessages, and the lookup falls back to a
		// fixed multiplier.
		errorMessages.append("Did not find occupancy content multiplier for occupancy = " 
				+ occupancyType + "\n");
		return 0.5;
	}
	//gets content loss for simulation variable of element
	public double getECAMonetaryValue(boolean isMeanTemp, DecisionSchemeElement dse, int variableNumber){
		return getContentLoss(dse);
	}
	
	public double getMAUTValue(boolean isMeanTemp, DecisionSchemeElement dse, int variableNumber){
		
		return getECAMonetaryValue(isMeanTemp,dse,variableNumber);
	}
	
	public boolean isMonetary() {
		return true;
	}

}
