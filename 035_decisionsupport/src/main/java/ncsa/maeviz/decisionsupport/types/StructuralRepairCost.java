package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.TableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;
import ncsa.maeviz.decisionsupport.util.DSUtils;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;

/**
 * Obtain building-inventory-specific data from the inventory database (e.g. area, occupancy,
 * seismic design level, etc.) and perform processing to obtain the base repair cost
 * ( or replacement cost) of the structure (dollars) for stochastic repair cost losses
 * that occur in each event. Note that to support stochastic ECA models, the monetary
 * value of the losses is calculated for each structure based on the uncertain
 * hazard using a Monte Carlo simulation sample. The affect of stochastic uncertainty
 * in the performance model is included if it exists.
 */
public class StructuralRepairCost extends DecisionAttribute {

  private final Logger logger = Logger.getLogger(getClass());

  private static final String BUILDINGOCCUPANCYDMGMULTIPLIERS =
    "ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0";

  private static final String[] key = new String[] {"buildingoccupancydamagemultipliers"};
  private static final String[] dataTypeID = new String[] {BUILDINGOCCUPANCYDMGMULTIPLIERS};

  private int meanDamageCol = -1;
  private int appraisedValCol = -1;
  /**
   * Gathers one line for each occupancy missing from the multiplier table. It grows with every
   * miss for the life of the instance.
   */
  private StringBuffer errorMessages = new StringBuffer();

  /**
   * Obtain building-inventory-specific data from the inventory database (e.g. area, occupancy,
   * seismic design level, etc.) and perform processing to obtain the base repair cost
   * ( or replacement cost) of the structure (dollars) for stochastic repair cost losses
   * that occur in each event. Note that to support stochastic ECA models, the monetary
   * value of the losses is calculated for each structure based on the uncertain
   * hazard using a Monte Carlo simulation sample. The affect of stochastic uncertainty
   * in the performance model is included if it exists.
   * @param simulate If true, simulate aleatory uncertainty in the physical vulnerabilty
   * or performance model.
   * @param element Spatial delta containing the feature types to obtain attributes for.
   * @return Structural repair of the appraised building value.
   */
  private double getStructuralRepairCost(boolean simulate, DecisionSchemeElement element){
    // Returns 0 when the element has no building damage feature.
    Feature feat = (Feature) element.getFeature("buildingDamage");
    if(feat == null) return 0;

    // get the mean damage level for the repair cost estimate.
    meanDamageCol = feat.getFeatureType().find("meandamage");
    if(meanDamageCol == -1){
      meanDamageCol = feat.getFeatureType().find("MeanDamage");
    }
    double meanLevel = 0;
    // A stored mean damage value takes precedence, and the weighted sum is used only when neither
    // column spelling exists. For example, probabilities 0.4, 0.3, 0.2 and 0.1 weight to 0.2485.
    if (meanDamageCol != -1) {
      meanLevel = ((Double) feat.getAttribute(meanDamageCol)).doubleValue();
    }
    else{
      // Calculate mean level using probabilities for each damage level
      double[] damages = DSUtils.getDamage(feat, 0);
      // Weight each damage state probability by a fixed damage level
      meanLevel = (
        damages[0]*.005+damages[1]*.155+damages[2]*.55+damages[3]*.9);
    }

    // Get the appraised value of the building.
    appraisedValCol = feat.getFeatureType().find("appr_bldg");
    if(appraisedValCol == -1){
      appraisedValCol = feat.getFeatureType().find("Appr_Bldg");
    }
    double appraisedValue =
      Double.parseDouble(feat.getAttribute(appraisedValCol).toString());
    // This multiplies the percent damage level obtained above by the building appraised
    // value to obtain an estimate of structural repair costs.
    
    // Divide structural/non-structural repair cost based on building content type.
    int occTypeIndex = feat.getFeatureType().find("Occ_Type");

    // Here the capitalised spelling is tried first. With neither spelling the cost is 0, and this
    // is checked before the lookup table is needed.
    if(occTypeIndex == -1){
      occTypeIndex = feat.getFeatureType().find("occ_type");

      if (occTypeIndex == -1){
    	  return 0;
      }
    }

    TableDataset buildingOccupancyMultLookupTable = null;
    Object dataObj = null;
    // Without the multiplier table, an error is logged and the cost is 0 instead of an exception.
    if(analysisParameters.containsKey("buildingoccupancydamagemultipliers")){
      dataObj = analysisParameters.get("buildingoccupancydamagemultipliers");
      buildingOccupancyMultLookupTable = (TableDataset) dataObj;
    }
    else{
      logger.error("No dataset found with required breakdown of appraised value into "
         +"structural and non structural portions.");
      return 0;
    }

    String occType = feat.getAttribute(occTypeIndex).toString();

    // Obtain appraised structural and non-structural cost multiplicative factors from lookup table.
    // Multiply the building appraised value by the percent damage level and the 
    // structural multiplier to get a more precise damage cost.
    double structRepairCost =
      (meanLevel*appraisedValue*(Double)analysisParameters.get("timemultiplier")*
      (Double)analysisParameters.get("discountfactor")*
      getMultiplier(occType, 0, buildingOccupancyMultLookupTable.getTableModel()));

    // The cost is mean damage times appraised value, times the time and discount multipliers,
    // times the structural share. The region multiplier is not applied here. For example, 0.2485 *
    // 500,000 * 1 * 1 * 0.6 = 74,550.
    return structRepairCost;
  }//getStructuralRepairCost

  /**
   * Obtain building-inventory-specific data from the inventory database (e.g. area, occupancy,
   * seismic design level, etc.) and perform processing to obtain the base repair cost
   * ( or replacement cost) of the structure (dollars) for stochastic repair cost losses
   * that occur in each event. Note that to support stochastic ECA models, the monetary
   * value of the losses is calculated for each structure based on the uncertain
   * hazard using a Monte Carlo simulation sample. The affect of stochastic uncertainty
   * in the performance model is included if it exists.
   * @param simulate If true, simulate aleatory uncertainty in the physical vulnerabilty
   * or performance model.
   * @param element Spatial delta containing the feature types to obtain attributes for.
   * @param simNo Index of the Monte Carlo sample to use for uncertain variables and decision attributes.
   * @return Structural repair of the appraised building value.
   */
  public double getECAMonetaryValue(boolean simulate, DecisionSchemeElement element, int simNo) {
    // The simulate flag and sample index are not used, so every sample gets the same value.
    return getStructuralRepairCost(simulate, element);
  }

  /**
   * Returns the same value as getECAMonetaryValue.
   *
   * @param simulate If true, simulate aleatory uncertainty in the physical vulnerabilty
   * or performance model.
   * @param element Spatial delta containing the feature types to obtain attributes for.
   * @param simNo Index of the Monte Carlo sample to use for uncertain variables and decision attributes.
   * @return Structural repair of the appraised building value.
   */
  public double getMAUTValue(boolean simulate, DecisionSchemeElement element, int simNo){
    return getECAMonetaryValue(simulate, element, simNo);
  }

  /**
   * Column 0 holds the occupancy, so the requested column is offset by one. The cell is cast to
   * String and read as a percentage, so 60 becomes 0.6. The first case-insensitive match wins.
   */
  private double getMultiplier(String occupancy, int column, TableModel model){
    for(int i = 0; i < model.getRowCount(); i++){
      if(((String)model.getValueAt(i,0)).equalsIgnoreCase(occupancy)){
        double value =
          Double.parseDouble((String)model.getValueAt(i,column+1))/100.0d;
        return value;
      }
    }
    // Records the miss. The value returned after it is a fixed fallback, not a table entry.
    errorMessages.append(
      "Did not find occupancy content multiplier for occupancy = "+occupancy+"\n");
    return 0.234;
  }

  @Override
  public boolean isMonetary() {
    return true;
  }
}//StructuralRepairCost
