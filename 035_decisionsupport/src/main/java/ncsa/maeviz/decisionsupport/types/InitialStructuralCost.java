/*
 * Computes a building's initial structural cost. A base cost is chosen and then scaled by the
 * time, region and discount multipliers from analysisParameters. When the element has a
 * "buildingcostestimate" feature, the base is DSUtils.findCostToRetrofit for the element code.
 * Otherwise it is floor area times a multiplier found by occupancy type and code in the
 * "initialstructuralcostfile" table. The ECA and MAUT methods both return the same value, and no
 * damage feature gives 0.
 */
package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.FeatureAttributes;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;
import ncsa.maeviz.decisionsupport.util.DSUtils;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;

/**
 * Obtain the initial construction cost of the (retrofitted or non-retrofitted) structure.
 */
public class InitialStructuralCost extends DecisionAttribute {

  private final Logger logger = Logger.getLogger(getClass());

  private final static String DEFAULT_INITIALSTRUCTURECOSTFILE_ID =
    "ncsa.maeviz.decisionsupport.schemas.buildingInitialStructureCost.v1.0";
  
  private final static String[] key = new String[] {"initialstructuralcostfile"};
  private final static String[] dataTypeID =
      new String[] {DEFAULT_INITIALSTRUCTURECOSTFILE_ID};

  private int areaCol = -1;
  private int occTypeCol = -1;

  private double getInitialStructuralCost(boolean simulate, DecisionSchemeElement element){
    Feature feat = (Feature) element.getFeature("buildingDamage");
    if(feat == null) return 0;

    // A non-null estimate selects the retrofit-cost path and skips the table lookup below.
    FeatureAttributes costEstimate =
      (FeatureAttributes) element.getFeature("buildingcostestimate");

    areaCol = feat.getFeatureType().find("sq_foot");
    if(areaCol == -1){
      areaCol = feat.getFeatureType().find("Sq_Foot");
    }
    // Area and occupancy are parsed in both paths, so the feature must carry them even when the
    // estimate path is taken.
    double lArea = Double.parseDouble(feat.getAttribute(areaCol).toString());

    occTypeCol = feat.getFeatureType().find("occ_type");
    if(occTypeCol == -1){
      occTypeCol = feat.getFeatureType().find("Occ_Type");
    }
    String occType = feat.getAttribute(occTypeCol).toString();

    double timeMultiplier = (Double) analysisParameters.get("timemultiplier");
    double regionMultiplier = (Double) analysisParameters.get("regionmultiplier");
    double factor = (Double) analysisParameters.get("discountfactor");
    // Look up multiplier in the initial structural cost table

    TableDataset lookupTable = null;
    if(analysisParameters.containsKey("initialstructuralcostfile"))
      lookupTable = (TableDataset) analysisParameters.get("initialstructuralcostfile");
    // The table multiplier is looked up only when no cost estimate will replace it; the table
    // parameter is read in both cases.
    double initialCostMultiplier = costEstimate != null ? 0 :
      findInitialCostMultiplier(occType, element.getCode(),lookupTable);

    double totalCost = 0;
    double cost;
    if (costEstimate != null) {
    	cost = DSUtils.findCostToRetrofit(costEstimate,element.getCode());
	} else {
		cost = lArea * initialCostMultiplier;
	}

    // For example, on the table path an area of 2000 times a multiplier of 100 gives 200,000. With
    // time 1.0, region 1.2 and factor 0.95 the result is 228,000.
    double structuralCost = timeMultiplier*regionMultiplier * factor*cost;
    return structuralCost;
  }

  public double getECAMonetaryValue(boolean simulate, DecisionSchemeElement element, int simNo) {
    return getInitialStructuralCost(simulate, element);
  }

  /**
   * Returns column 2 of the first row whose columns 0 and 1 match the occupancy and code, ignoring
   * case. It returns 0 when there is no match.
   */
  private double findInitialCostMultiplier(String occType, String code, TableDataset table){
    // Without the table no multiplier is found, as for an unmatched row.
    if(table == null){
      logger.error("No initial structural cost table found.");
      return 0;
    }
    DefaultTableModel model = table.getTableModel();
    for (int i = 0; i < model.getRowCount(); i++) {
      if (((String) model.getValueAt(i, 0)).equalsIgnoreCase(occType)
         && ((String) model.getValueAt(i, 1)).equalsIgnoreCase(code))
        return Double.parseDouble(model.getValueAt(i, 2).toString());
    }
    return 0;
  }

  /**
   * The MAUT value is the same monetary amount as the ECA value.
   */
  public double getMAUTValue(boolean simulate, DecisionSchemeElement element, int simNo) {
    return getECAMonetaryValue(simulate, element, simNo);
  }

  @Override
  public boolean isMonetary() {
    return true;
  }

}
