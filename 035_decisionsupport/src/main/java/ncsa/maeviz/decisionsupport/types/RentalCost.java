package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;
import ncsa.maeviz.decisionsupport.util.DSUtils;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;

/**
  * Obtain the rental cost for each unit of the structure obtained from rental
  * cost lookup table (note: this is the rental rate per day) and apply a
  * discount (interest) factor. Get the recovery time for the structure from
  * a building recovery time lookup table based (note: this is the recovery time
  * per day) on the building occupancy and the damage state. Tally the total
  * recovery time from the structure using unit expected damage ratio, multiplier,
  * and floor area. Finally, multiply the recovery time by the rental cost and
  * provide a base monetary amount. Note that to support stochastic ECA models, the monetary
  * value of the losses is calculated for each structure based on the uncertain
  * hazard using a Monte Carlo simulation sample. The affect of stochastic uncertainty
  * in the performance model is included if it exists.
  */
public class RentalCost extends DecisionAttribute {

  private final Logger logger = Logger.getLogger(getClass());

  private static final String DEFAULT_BUILDINGPERCENTOWNEROCCUPIED_ID =
    "ncsa.maeviz.decisionsupport.schemas.buildingPercentOwnerOccupied.v1.0";

  private static final String DEFAULT_BUILDINGRENTALCOST_ID =
    "ncsa.maeviz.decisionsupport.schemas.buildingRentalCost.v1.0";

  private static final String DEFAULT_RECOVERYTIME_ID =
    "ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTime.v1.0";

 private static final String DEFAULT_RECOVERYTIMEMULTIPLIER_ID =
    "ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTimeMultiplier.v1.0";

  /**
   * Parallel to dataTypeID: each parameter key expects the data type at the same index.
   */
  private String[] key = new String[] {"buildingpercentowneroccupied", 
     "buildingrentalcost", "buildingrecoverytime","buildingrecoverytimemultiplier"};

  private String[] dataTypeID = new String[] {DEFAULT_BUILDINGPERCENTOWNEROCCUPIED_ID,
    DEFAULT_BUILDINGRENTALCOST_ID,
    DEFAULT_RECOVERYTIME_ID,
    DEFAULT_RECOVERYTIMEMULTIPLIER_ID
  };

  private int areaCol = -1;
  private int occTypeCol = -1;
  /**
   * Set by getECAMonetaryValue just before getRentalCost reads it, so one instance must not run
   * two calls at once.
   */
  private int simNumber;

  /**
   * Obtain the rental cost for each unit of the structure obtained from rental
   * cost lookup table (note: this is the rental rate per day) and apply a
   * discount (interest) factor. Get the recovery time for the structure from
   * a building recovery time lookup table based (note: this is the recovery time
   * per day) on the building occupancy and the damage state. Tally the total
   * recovery time from the structure using unit expected damage ratio, multiplier,
   * and floor area. Finally, multiply the recovery time by the rental cost and
   * provide a base monetary amount. Note that to support stochastic ECA models, the monetary
   * value of the losses is calculated for each structure based on the uncertain
   * hazard using a Monte Carlo simulation sample. The affect of stochastic uncertainty
   * in the performance model is included if it exists.
   * @param simulate If true, simulate uncertainty at the logic tree (aleatory)  level in the fragility
   * curve.
   * @param element Spatial delta containing the feature types to obtain attributes for.
   * @return Monetary value of rental loss for this structure (Dollars)
   */
  private double getRentalCost(boolean simulate, DecisionSchemeElement element){
    Feature feat = (Feature) element.getFeature("buildingDamage");
    if(feat == null){
        return 0;
    }
    // Without simulation, the cost is the probability-weighted mean over all four damage states
    // rather than one sampled state.
    if(!simulate) return getMeanRentalCost(feat);

    areaCol = feat.getFeatureType().find("sq_foot");
    if(areaCol == -1){
      areaCol = feat.getFeatureType().find("Sq_Foot");
    }
    double area = Double.parseDouble(feat.getAttribute(areaCol).toString());

    occTypeCol = feat.getFeatureType().find("occ_type");
    if(occTypeCol == -1){
      occTypeCol = feat.getFeatureType().find("Occ_Type");
    }
    String occType = feat.getAttribute(occTypeCol).toString();

    TableDataset table = null;
    if(analysisParameters.containsKey("buildingpercentowneroccupied")){
      table = (TableDataset) analysisParameters.get("buildingpercentowneroccupied");
    }

    double ownerOccupied = findOwnerOccupied(occType,table);

    String randomString = "";
    // Get the last (and only) random variable number in this Simulation.
    int row = 0;
    // The sample's first random variable picks a single damage state name. That name selects the
    // table column for the rental cost, the recovery time and its multiplier.
    randomString = DSUtils.getExpectedDamageState(element.getSimulation(simNumber).getRandomVariable(0).getVariableValue());

    // Calculate monetary losses based on rental cost
    TableDataset lookupTable = null;
    if(analysisParameters.containsKey("buildingrentalcost")){
      lookupTable = (TableDataset) analysisParameters.get("buildingrentalcost");
    }
    double rentalCost = findRentalCost(occType, randomString, lookupTable);

    // Obtain the recovery time
    TableDataset recoveryTimeTable = null;
    if(analysisParameters.containsKey("buildingrecoverytime")){
      recoveryTimeTable = (TableDataset) analysisParameters.get("buildingrecoverytime");
    }
    double recoveryTime =
      findRecoveryTime(occType, randomString, recoveryTimeTable);

    TableDataset recoveryTimeMultiplierTable = null;
    if(analysisParameters.containsKey("buildingrecoverytimemultiplier")){
      recoveryTimeMultiplierTable = (TableDataset) analysisParameters.get("buildingrecoverytimemultiplier");
    }
    // The multiplier table is read with the same occupancy and damage column lookup as the
    // recovery time table.
    double recoveryTimeMultiplier =
      findRecoveryTime(occType, randomString, recoveryTimeMultiplierTable);

    // For example, 2000 sq ft * (30 days * 1.5) * 0.05 per day * 0.4 owner-occupied share, with
    // time, region and discount multipliers of 1, gives 1,800.
    double totalRentalCost =
    	area * (recoveryTime * recoveryTimeMultiplier) * rentalCost * ownerOccupied *
        (Double) analysisParameters.get("timemultiplier")*
        (Double) analysisParameters.get("regionmultiplier")*
        (Double) analysisParameters.get("discountfactor");
    return totalRentalCost;
  }//getRentalCost

  // Mean value of Rental Cost.
  private double getMeanRentalCost(Feature feat){
    areaCol = feat.getFeatureType().find("sq_foot");
    if(areaCol == -1){
      areaCol = feat.getFeatureType().find("Sq_Foot");
    }
    double area = Double.parseDouble(feat.getAttribute(areaCol).toString());

    occTypeCol = feat.getFeatureType().find("occ_type");
    if(occTypeCol == -1){
      occTypeCol = feat.getFeatureType().find("Occ_Type");
    }
    String occType = feat.getAttribute(occTypeCol).toString();

    TableDataset table = null;
    if(analysisParameters.containsKey("buildingpercentowneroccupied")){
      table = (TableDataset) analysisParameters.get("buildingpercentowneroccupied");
    }
    double ownerOccupied = findOwnerOccupied(occType,table);

    // Order must follow getDamageColumn: indexes 0 to 3 map to table columns 1 to 4. Each state's
    // probability below is paired with the same index.
    String[] randomStrings = {"Insignificant","Moderate","Heavy", "Complete"};
    TableDataset lookupTable = null;
    if(analysisParameters.containsKey("buildingrentalcost")){
      lookupTable = (TableDataset) analysisParameters.get("buildingrentalcost");
    }

    // The four probabilities come from attributes named insignific, moderate, heavy and complete.
    // Each is cast straight to Double, so those columns must hold Double values.
    double pis = 0;
    double pmod = 0;
    double phvy = 0;
    double pco = 0;

    // Get probabilities for each damage state
    pis = ((Double) feat.getAttribute(FeatureUtils.findColumn(feat,"insignific")));
    pmod = ((Double) feat.getAttribute(FeatureUtils.findColumn(feat,"moderate")));
    phvy = ((Double) feat.getAttribute(FeatureUtils.findColumn(feat,"heavy")));
    pco =  ((Double) feat.getAttribute(FeatureUtils.findColumn(feat,"complete")));

    // Find the unit rental cost
    double rentalCostIS = 0;
    double rentalCostModerate = 0;
    double rentalCostHeavy = 0;
    double rentalCostComplete = 0;

    rentalCostIS = findRentalCost(occType, randomStrings[0], lookupTable);
    rentalCostModerate = findRentalCost(occType, randomStrings[1], lookupTable);
    rentalCostHeavy = findRentalCost(occType, randomStrings[2], lookupTable);
    rentalCostComplete = findRentalCost(occType, randomStrings[3], lookupTable);

    TableDataset recoveryTimeTable = null;
    if(analysisParameters.containsKey("buildingrecoverytime")){
      recoveryTimeTable = (TableDataset) analysisParameters.get("buildingrecoverytime");
    }

    double rtIS = findRecoveryTime(occType, randomStrings[0], recoveryTimeTable);
    double rtModerate = findRecoveryTime(occType, randomStrings[1], recoveryTimeTable);
    double rtHeavy = findRecoveryTime(occType, randomStrings[2], recoveryTimeTable);
    double rtComplete = findRecoveryTime(occType, randomStrings[3], recoveryTimeTable);

    TableDataset recoveryTimeMultiplierTable = null;
    if(analysisParameters.containsKey("buildingrecoverytimemultiplier")){
      recoveryTimeMultiplierTable = (TableDataset) analysisParameters.get("buildingrecoverytimemultiplier");
    }
    double rtMultIS = findRecoveryTime(occType, randomStrings[0], recoveryTimeMultiplierTable);
    double rtMultModerate = findRecoveryTime(occType, randomStrings[1],recoveryTimeMultiplierTable);
    double rtMultHeavy = findRecoveryTime(occType, randomStrings[2],recoveryTimeMultiplierTable);
    double rtMultComplete = findRecoveryTime(occType, randomStrings[3], recoveryTimeMultiplierTable);

    // The product of rental cost, recovery time and multiplier is taken for each damage state,
    // and those products are weighted by the state probabilities here.
    double totalRentalCost =
    	   area * (rentalCostIS*rtIS*rtMultIS*pis + rentalCostModerate*rtModerate*rtMultModerate*pmod +
           rentalCostHeavy*rtHeavy*rtMultHeavy*phvy + rentalCostComplete*rtComplete*rtMultComplete*pco) *
           ownerOccupied * (Double) analysisParameters.get("timemultiplier")*
           (Double) analysisParameters.get("regionmultiplier")*
           (Double) analysisParameters.get("discountfactor");
    return totalRentalCost;
  }//getMeanRentalCost

  /**
   * Obtain the rental cost for each unit of the structure obtained from rental
   * cost lookup table (note: this is the rental rate per day) and apply a
   * discount (interest) factor. Get the recovery time for the structure from
   * a building recovery time lookup table based (note: this is the recovery time
   * per day) on the building occupancy and the damage state. Tally the total
   * recovery time from the structure using unit expected damage ratio, multiplier,
   * and floor area. Finally, multiply the recovery time by the rental cost and
   * provide a base monetary amount. Note that to support stochastic ECA models, the monetary
   * value of the losses is calculated for each structure based on the uncertain
   * hazard using a Monte Carlo simulation sample. The affect of stochastic uncertainty
   * in the performance model is included if it exists.
   * @param simulate If true, simulate uncertainty at the logic tree (aleatory)  level in the fragility
   * curve.
   * @param element Spatial delta containing the feature types to obtain attributes for.
   * @param simNo Index of the Monte Carlo sample to use for uncertain variables and decision attributes.
   * @return Monetary value of rental loss for this structure (Dollars)
   */
  public double getECAMonetaryValue(boolean simulate, DecisionSchemeElement element, int simNo) {
    // Must be stored before delegating, since getRentalCost reads the sample index from this
    // field.
    simNumber = simNo;
    return getRentalCost(simulate, element);
  }

  /**
   * Column 1 holds a percentage, so 40 becomes 0.4. An occupancy with no row gives 0, which zeroes
   * the rental cost.
   */
  private double findOwnerOccupied(String occType, TableDataset table){
    // Without the table no row is found, as for an occupancy not in it.
    if(table == null){
      logger.error("No percent owner occupied table found.");
      return 0.0;
    }
    DefaultTableModel model = table.getTableModel();
    for (int i = 0; i < model.getRowCount(); i++) {
      if (((String) model.getValueAt(i, 0)).equalsIgnoreCase(occType)){
        return Double.parseDouble(model.getValueAt(i, 1).toString())/100.0;
      }
    }
    return 0.0;
  }

  /**
   * Uses the first row whose column 0 matches the occupancy, ignoring case, and reads the column
   * for the damage state. If no row matches, the result is 0.
   */
  private double findRentalCost(String occType, String damageStateString, 
                                TableDataset lookupTable){
    int damageState = getDamageColumn(damageStateString);
    if(lookupTable == null){
      logger.error("No rental cost table found.");
      return 0.0;
    }
    DefaultTableModel model = lookupTable.getTableModel();
    for (int i = 0; i < model.getRowCount(); i++) {
      if (((String) model.getValueAt(i, 0)).equalsIgnoreCase(occType)){
        return Double.parseDouble(model.getValueAt(i, damageState).toString());
      }
    }
    return 0.0;
  }

  /**
   * Also serves the recovery time multiplier table, which must share the same layout: occupancy in
   * column 0, then four damage state columns.
   */
  private double findRecoveryTime(String occType, String damageStateString,
                                  TableDataset lookupTable){
    int damageState = getDamageColumn(damageStateString);
    if(lookupTable == null){
      logger.error("No recovery time table found.");
      return 0.0;
    }
    DefaultTableModel model = lookupTable.getTableModel();
    for (int i = 0; i < model.getRowCount(); i++) {
      if (((String) model.getValueAt(i, 0)).equalsIgnoreCase(occType)){
        return Double.parseDouble(model.getValueAt(i, damageState).toString());
      }
    }
    return 0.0;
  }//findRecoveryTime

  /**
   * Columns 1 to 4 follow column 0, which holds the occupancy. Any unrecognised name falls back to
   * column 1, the same as Insignificant.
   */
  private int getDamageColumn(String damageStateString){
    if(damageStateString.equalsIgnoreCase("Insignificant")) return 1;
    if(damageStateString.equalsIgnoreCase("Moderate")) return 2;
    if(damageStateString.equalsIgnoreCase("Heavy")) return 3;
    if(damageStateString.equalsIgnoreCase("Complete")) return 4;
    return 1;
  }//getDamageColumn

  /**
   * Returns the same value as getECAMonetaryValue.
   *
   * @param simulate If true, simulate uncertainty at the logic tree (aleatory) level in the fragility
   * curve.
   * @param element Spatial delta containing the feature types to obtain attributes for.
   * @param simNo Index of the Monte Carlo sample to use for uncertain variables and decision attributes.
   * @return Monetary value of rental loss for this structure.
   */
  public double getMAUTValue(boolean simulate, DecisionSchemeElement element, int simNo){
    return getECAMonetaryValue(simulate, element, simNo);
  }//getMAUTValue

  @Override
  public boolean isMonetary() {
    return true;
  }
}
