package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;
import ncsa.maeviz.decisionsupport.util.DSUtils;

import org.geotools.feature.Feature;

/**
 * Loss of function of a building, measured as its downtime in days: the recovery time of its
 * occupancy in a damage state times the recovery time multiplier of that state (the
 * buildingrecoverytime and buildingrecoverytimemultiplier tables: occupancy in column 0, then the
 * Insignificant, Moderate, Heavy and Complete columns). Without simulation the downtime is
 * weighted by the damage state probabilities: sum of P_s * RT_s * M_s; in a simulation the sampled
 * damage state gives RT_s * M_s. The monetary value is the downtime times the conversion value of
 * the category (dollars per day).
 */
public class FunctionLoss extends DecisionAttribute {

	public double getMAUTValue(boolean simulate, DecisionSchemeElement element, int simNo) {
		Feature building = (Feature) element.getFeature("buildingDamage");
		if (building == null)
			return 0;
		int index = building.getFeatureType().find("occ_type");
		if (index == -1)
			index = building.getFeatureType().find(OCC_TYPE_LBL);
		String occupancy = String.valueOf(building.getAttribute(index));
		TableDataset recoveryTime = (TableDataset) analysisParameters.get(DSUtils.PARAM_BUILDINGRECOVERYTIME);
		TableDataset multiplier = (TableDataset) analysisParameters.get(DSUtils.PARAM_BUILDINGRECOVERYTIMEMULTIPLIER);
		if (simulate) {
			int state = element.getSimulation(simNo).getRandomVariable("STR_DMG").getVariableValue();
			return find(occupancy, state, recoveryTime) * find(occupancy, state, multiplier);
		}
		double[] damage = DSUtils.getDamage(building, 0);
		double downtime = 0;
		for (int state = 0; state < damage.length; state++) {
			downtime += damage[state] * find(occupancy, state, recoveryTime) * find(occupancy, state, multiplier);
		}
		return downtime;
	}

	public double getECAMonetaryValue(boolean simulate, DecisionSchemeElement element, int simNo) {
		return getMAUTValue(simulate, element, simNo) * getConversionValue();
	}

	public boolean isMonetary() {
		return false;
	}

	/**
	 * @return the value of the occupancy's first row in the column of the damage state (0 is
	 *         Insignificant), or 0 when the table has no row for it
	 */
	private double find(String occupancy, int state, TableDataset table) {
		DefaultTableModel model = table.getTableModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getValueAt(i, 0).toString().equalsIgnoreCase(occupancy))
				return Double.parseDouble(model.getValueAt(i, state + 1).toString());
		}
		return 0;
	}
}
