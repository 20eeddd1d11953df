/*
 * Computes a business inventory loss for each building feature and puts it in the result map under
 * "inv_loss". For each feature, handleFeature reads the occupancy type, the square footage and
 * four damage-state fractions. It then looks up three tables by exact occupancy match: inventory
 * damage percentages for each state, annual sales, and inventory share. The four damage states are
 * combined into one weighted damage value, which is multiplied by sales, inventory share and
 * square footage. preProcess resets the running loss field to zero.
 */
package ncsa.maeviz.socialscience.tasks;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class BusinessInventoryLossTask extends SimpleFeatureTask {
	/**
	 * Column names these lookup tables must use. Occupancy values are compared with equals, so
	 * case matters, unlike in BusinessInterruptionTask.
	 */
	public static final String ANNUAL_SALES_COL = "annual_sal";
	public static final String OCCUPANCY_COL = "occupancy";
	public static final String BUSINESS_INV_COL = "bus_inv";
	
	private TableDataset annualGrossSalesOrProduction;
	private TableDataset businessInventory;
	private TableDataset percentBusinessInventoryDamage;
	
	/**
	 * Holds the loss of the feature handled most recently; each handleFeature call overwrites it.
	 */
	private double inventory_loss;
	
	@Override
	public void preProcess() {
		inventory_loss = 0.0;
	}
	
	/**
	 * Loss = annual sales × inventory share × Σ(inventory damage % × building damage fraction) ×
	 * sq ft. For example, percentages {0, 0.1, 0.4, 1.0} and damage {0.5, 0.3, 0.15, 0.05} give
	 * 0.14. Then 10 × 0.2 × 0.14 × 1000 = 280.
	 */
	@Override
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		
		String occType = feature.getAttribute(FeatureUtils.findColumn(feature, "Occ_Type")).toString();
		double squareFoot = Double.parseDouble(feature.getAttribute(FeatureUtils.findColumn(feature, "Sq_Foot")).toString());
		
		double[] percentBusinessInventoryDamage = getPercentBusinessInventoryDamage(occType);
		double[] buildingDamage = getBuildingDamage();
		
		double businessInvestoryDamage = 0;
		
		// Both arrays have four entries in the same state order: insignificant, moderate, heavy,
		// complete.
		for (int i = 0; i < percentBusinessInventoryDamage.length; i++) {
			businessInvestoryDamage += percentBusinessInventoryDamage[i] * buildingDamage[i];
		}
		
		double annualSales = getAnnualSales(occType);
		
		double businessInventory = getBusinessInventory(occType);
		
		inventory_loss = annualSales * businessInventory * businessInvestoryDamage * squareFoot;
		
		resultMap.put("inv_loss", inventory_loss);
	}
	
	/**
	 * Returns 0 if either column is missing or no row matches; otherwise it returns the bus_inv
	 * value of the first matching row.
	 */
	private double getBusinessInventory(String occType) {
		double inventory = 0.0;
		DefaultTableModel tblModel = businessInventory.getTableModel();
		int inventoryCol = tblModel.findColumn(BUSINESS_INV_COL);
		
		int occupCol = tblModel.findColumn(OCCUPANCY_COL);
		
		if (inventoryCol == -1 | occupCol == -1) {
			return 0;
		}
		
		for (int i = 0; i < tblModel.getRowCount(); i++) {
			if (tblModel.getValueAt(i, occupCol).toString().equals(occType)) {
				inventory = Double.parseDouble(tblModel.getValueAt(i, inventoryCol).toString());
				break;
			}
		}
		return inventory;
	}

	/**
	 * The order must match getPercentBusinessInventoryDamage, because handleFeature pairs the two
	 * arrays by index.
	 */
	private double[] getBuildingDamage() {
		double buildingDamageArray[] = new double[4];
		buildingDamageArray[0] = (Double) feature.getAttribute(FeatureUtils.findColumn(feature, "Insig_as"));
		buildingDamageArray[1] = (Double) feature.getAttribute(FeatureUtils.findColumn(feature, "Mod_as"));
		buildingDamageArray[2] = (Double) feature.getAttribute(FeatureUtils.findColumn(feature, "Heavy_as"));
		buildingDamageArray[3] = (Double) feature.getAttribute(FeatureUtils.findColumn(feature, "Comp_as"));
		return buildingDamageArray;
	}

	/**
	 * Returns 0 if either column is missing or no row matches; otherwise it uses the first
	 * matching row.
	 */
	private double getAnnualSales(String occType) {
		double annualSales = 0.0;
		DefaultTableModel tblModel = annualGrossSalesOrProduction.getTableModel();
		int occupCol = tblModel.findColumn(OCCUPANCY_COL);
		int annualSalesCol = tblModel.findColumn(ANNUAL_SALES_COL);
		
		if (occupCol == -1 || annualSalesCol == -1) {
			return 0;
		}
		
		for (int i = 0; i < tblModel.getRowCount(); i++) {
			if (tblModel.getValueAt(i, occupCol).toString().equals(occType)) {
				annualSales = Double.parseDouble(tblModel.getValueAt(i, annualSalesCol).toString());
				break;
			}
		}
		
		return annualSales;
	}

	/**
	 * Returns all zeros when no row matches the occupancy, which makes this feature's inventory
	 * loss 0.
	 */
	private double[] getPercentBusinessInventoryDamage(String occType) {
		DefaultTableModel tblModel = percentBusinessInventoryDamage.getTableModel();
		
		int occupCol = tblModel.findColumn(OCCUPANCY_COL);
		int insigCol = tblModel.findColumn("insignific"); 
		int modCol = 	tblModel.findColumn("moderate");
		int heavyCol = 	tblModel.findColumn("heavy");
		int compCol = tblModel.findColumn("complete");
		
		double percentages[] = new double[4];

		for (int i = 0; i < tblModel.getRowCount(); i++) {
			if (tblModel.getValueAt(i, occupCol).toString().equals(occType)) {
				percentages[0] = Double.parseDouble(tblModel.getValueAt(i, insigCol).toString());
				percentages[1] = Double.parseDouble(tblModel.getValueAt(i, modCol).toString());
				percentages[2] = Double.parseDouble(tblModel.getValueAt(i, heavyCol).toString());
				percentages[3] = Double.parseDouble(tblModel.getValueAt(i, compCol).toString());
				break;
			}
		}
		
		return percentages;
	}

	public TableDataset getAnnualGrossSalesOrProduction() {
		return annualGrossSalesOrProduction;
	}

	public void setAnnualGrossSalesOrProduction(
			TableDataset annualGrossSalesOrProduction) {
		this.annualGrossSalesOrProduction = annualGrossSalesOrProduction;
	}

	public TableDataset getBusinessInventory() {
		return businessInventory;
	}

	public void setBusinessInventory(TableDataset businessInventory) {
		this.businessInventory = businessInventory;
	}

	public TableDataset getPercentBusinessInventoryDamage() {
		return percentBusinessInventoryDamage;
	}

	public void setPercentBusinessInventoryDamage(
			TableDataset percentBusinessInventoryDamage) {
		this.percentBusinessInventoryDamage = percentBusinessInventoryDamage;
	}
}
