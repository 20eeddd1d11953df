/*
 * Computes a building's initial project cost from four numbers multiplied together. They are the
 * floor area from the "buildingDamage" feature, the time, region and discount multipliers in
 * analysisParameters, and a per-unit multiplier. That multiplier is looked up by occupancy type
 * and element code in the "initialprojectcostfile" table. The ECA and MAUT methods both return
 * this one value. A missing feature, a missing table or an unmatched row gives 0.
 */
package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;

/**
 * Obtain the initial construction cost of the (retrofitted or non-retrofitted) structure.
 */
public class InitialProjectCost extends DecisionAttribute {

  private final Logger logger = Logger.getLogger(getClass());

  private static final String KEY_INITIALCOST = "Initial Project Cost";
  
  private final static String DEFAULT_INITIALPROJECTCOSTFILE_ID =
    "ncsa.maeviz.decisionsupport.schemas.buildingInitialProjectCost.v1.0";
  
  private final static String[] key = new String[] {"initialprojectcostfile"};
  private final static String[] dataTypeID = 
      new String[] {DEFAULT_INITIALPROJECTCOSTFILE_ID};

  /**
   * Column indexes are kept in fields but found again from the feature type on every call.
   */
  private int occTypeCol = -1;
  private int areaCol = -1;

  private double getInitialProjectCost(boolean simulate, DecisionSchemeElement element){
    Feature feat = (Feature) element.getFeature("buildingDamage");
    if(feat == null) return 0;

    // When find gives -1 for the lowercase name, the capitalized spelling is tried.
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

    // These parameters are cast to Double and unboxed, so they must be stored as Double values.
    double timeMultiplier = (Double) analysisParameters.get("timemultiplier");
    double regionMultiplier = (Double) analysisParameters.get("regionmultiplier");
    double factor = (Double) analysisParameters.get("discountfactor");

    // Look up multiplier in the initial project cost table
    TableDataset lookupTable = null;
    if(analysisParameters.containsKey("initialprojectcostfile")){
      lookupTable = (TableDataset) analysisParameters.get("initialprojectcostfile");
    }
    // Without the table no multiplier is found, so the cost is 0 as for an unmatched row.
    if(lookupTable == null){
      logger.error("No initial project cost table found.");
      return 0;
    }
    double initialCostMultiplier =
      findInitialProjectCostMultiplier(occType, element.getCode(), lookupTable);

    // For example, an area of 1000, time 1.0, region 1.1, multiplier 150 and factor 0.9 give
    // 148,500.
    double initialProjectCost = area * timeMultiplier*regionMultiplier*initialCostMultiplier * factor;
    return initialProjectCost;
  }

  /**
   * Matches column 0 against the occupancy and column 1 against the code, both ignoring case. The
   * first matching row's column 2 is returned, so for duplicate rows the earlier one wins.
   */
  private double findInitialProjectCostMultiplier(String occType, String code, TableDataset table){
    DefaultTableModel model = table.getTableModel();
    for (int i = 0; i < model.getRowCount(); i++) {
      if (((String) model.getValueAt(i, 0)).equalsIgnoreCase(occType)
         && ((String) model.getValueAt(i, 1)).equalsIgnoreCase(code)){
        return Double.parseDouble(model.getValueAt(i, 2).toString());
      }
    }
    return 0;
  }

  /**
   * Neither simulate nor simNo changes the result, so every sample gets the same cost.
   */
  public double getECAMonetaryValue(boolean simulate, DecisionSchemeElement element, int simNo) {
    return getInitialProjectCost(simulate, element);
  }

  public double getMAUTValue(boolean simulate, DecisionSchemeElement element, int simNo) {
    return getECAMonetaryValue(simulate, element, simNo);
  }

  @Override
  public boolean isMonetary() {
    return true;
  }

}
