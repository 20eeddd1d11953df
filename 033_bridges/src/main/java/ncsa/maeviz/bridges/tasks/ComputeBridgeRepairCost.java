/*
 * Estimates a repair cost for each bridge feature and writes it to resultMap as "repaircost". The
 * cost is the ReplacementMean for the feature's structure class, taken from the table given to
 * setRepairCost, times length, width and mean damage. Length and width are read from str_lng and
 * dckwidth, scaled by the conversion factor, with defaults of 500 and 90 when the attributes are
 * absent.
 */
package ncsa.maeviz.bridges.tasks;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ComputeBridgeRepairCost extends SimpleFeatureTask{
	
	private TableDataset repairCostData;
	
	/**
	 * Reset to 0.0 in preProcess. handleFeature overwrites it only when damage is positive and a
	 * class exists; otherwise the value it currently holds is written.
	 */
	private double repair_cost;
	
	protected void preProcess() throws ScriptExecutionException {
		repair_cost = 0.0;
	}

	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		
		int meanDamageIndex = feature.getFeatureType().find("meandamage");
		double meanDamage = 0.0;
		if (meanDamageIndex != -1) {
			meanDamage = (Double) feature.getAttribute(meanDamageIndex);
		}
		
		int strLngIndex = feature.getFeatureType().find("str_lng");
		// The default is used as-is, without conversion. A present value is parsed from its string
		// form, so both numeric and text attributes work.
		double strLength = 500.0;
		if (strLngIndex != -1) {
			strLength = getDecimetersAsFeet(Double.parseDouble(feature.getAttribute(strLngIndex).toString()));
		}

		int dckWidthIndex = feature.getFeatureType().find("dckwidth");
		double deckWidth = 90.0;
		if (dckWidthIndex != -1) {
			deckWidth = getDecimetersAsFeet(Double.parseDouble((feature.getAttribute(dckWidthIndex).toString())));
		}
		
		
		int classIndex = feature.getFeatureType().find("class");
		String structureClass = null;
		if (classIndex != -1) {
			structureClass = (String) feature.getAttribute(classIndex);
		}

		// Zero or missing damage, or a missing class, skips the table lookup entirely.
		if (meanDamage > 0.0 && structureClass!=null) {
			repair_cost = computeBridgeRepairCost(meanDamage, strLength, deckWidth, structureClass);
		}
		
		resultMap.put("repaircost", repair_cost);
	}
	
	/**
	 * Scans the rows in order and uses the first whose StructureType matches, ignoring case. A row
	 * with ReplacementMean "100", length 50, width 30 and damage 0.2 gives 30000. No match returns
	 * 0.0.
	 */
	private double computeBridgeRepairCost(double meanDamage, double length, double width, String structureType) {
		double cost = 0.0;
		DefaultTableModel tableModel = repairCostData.getTableModel();
		int typeColumnIndex = repairCostData.findColumn("StructureType");
		int meanColumnIndex = repairCostData.findColumn("ReplacementMean");

		for (int j = 0; j < tableModel.getRowCount(); j++) {
			String type = (String) tableModel.getValueAt(j, typeColumnIndex);
			if (type.equalsIgnoreCase(structureType)) {
				String meanCost = (String) tableModel.getValueAt(j, meanColumnIndex);
				cost = Double.parseDouble(meanCost) * length * width * meanDamage;
				// Setting j to the row count ends the loop after the first match.
				j = tableModel.getRowCount();  
			}
		}
		
		return cost;
	}

	
	/**
	 * Multiplies by 0.32808399, so 100 becomes 32.808399.
	 */
	public double getDecimetersAsFeet(double decimeters) {
		double conversion_factor = 0.32808399;
		return decimeters * conversion_factor;
	}
	
	public void setRepairCost(TableDataset repairCostData) {
		this.repairCostData = repairCostData;
	}
}
