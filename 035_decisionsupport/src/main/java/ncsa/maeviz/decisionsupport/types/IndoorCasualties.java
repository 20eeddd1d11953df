package ncsa.maeviz.decisionsupport.types;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;
import ncsa.maeviz.decisionsupport.Simulation;
import ncsa.maeviz.decisionsupport.util.DSUtils;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;

/**
 * Expected casualties of one severity among the indoor occupants of a building. The number of
 * occupants follows the time of the event (DSUtils.getNumberOfOccupants). The indoor casualty
 * fraction table has one row per structure type and severity: Struct_Typ, Severity (Death or
 * Injury), then the percent of occupants who become casualties in an Insignificant, Moderate,
 * Heavy and Complete damaged building and in a collapsed one. The collapse rate table gives, per
 * structure type (column 0), the percent of completely damaged buildings that collapse (column 1).
 * <p>
 * Expected casualties = occupants * (P_ins f_ins + P_mod f_mod + P_heavy f_heavy + P_complete ((1 -
 * c) f_complete + c f_collapse)) / 100, with P the damage state probabilities of the building, f
 * the fractions and c the collapse rate (as a fraction). In a simulation the sampled damage state
 * takes the place of the probabilities, and a sampled collapse counts as f_collapse weighted by the
 * collapse rate.
 */
public abstract class IndoorCasualties extends DecisionAttribute {
	private final Logger logger = Logger.getLogger(getClass());

	private static final String[] STATES = { DS_INSIGNIFICANT, DS_MODERATE, DS_HEAVY, DS_COMPLETE };

	private TableDataset casualtyFractionTable;

	private TableDataset collapseRateTable;

	/**
	 * @return the severity of the casualties counted, as in the Severity column
	 */
	protected abstract String getSeverity();

	protected void setCasualtyFractionTable(TableDataset table) {
		this.casualtyFractionTable = table;
	}

	public void setCollapseRateTable(TableDataset collapseRateTable) {
		this.collapseRateTable = collapseRateTable;
	}

	/**
	 * @return the expected number of casualties of this severity in the building
	 */
	protected double computeExpectedCasualties(Feature building, String timeOfEvent) {
		double[] damage = DSUtils.getDamage(building, 0);
		double[] fractions = findFractions(getStructureType(building));
		double collapseRate = findCollapseRate(getStructureType(building));
		double fraction = damage[0] * fractions[0] + damage[1] * fractions[1] + damage[2] * fractions[2]
				+ damage[3] * ((1 - collapseRate) * fractions[3] + collapseRate * fractions[4]);
		return DSUtils.getNumberOfOccupants(timeOfEvent) * fraction / 100.0;
	}

	/**
	 * Casualties of one simulation: the fraction of the sampled damage state, or of a sampled
	 * collapse weighted by the collapse rate.
	 */
	private double computeSimulatedCasualties(Feature building, Simulation simulation, String timeOfEvent) {
		double[] fractions = findFractions(getStructureType(building));
		int state = simulation.getRandomVariable("STR_DMG").getVariableValue();
		double fraction = fractions[state];
		if (DSUtils.getCollapse(simulation.getRandomVariable("COLLAPSE").getVariableValue()).equals("yes")) {
			double collapseRate = findCollapseRate(getStructureType(building));
			fraction = (1 - collapseRate) * fraction + collapseRate * fractions[4];
		}
		return DSUtils.getNumberOfOccupants(timeOfEvent) * fraction / 100.0;
	}

	/**
	 * Number of casualties of the element's building: expected over its damage states, or sampled
	 * in simulation simNo.
	 */
	public double getMAUTValue(boolean simulate, DecisionSchemeElement element, int simNo) {
		Feature building = (Feature) element.getFeature("buildingDamage");
		if (building == null)
			return 0;
		initTables();
		String timeOfEvent = (String) analysisParameters.get(DSUtils.PARAM_TIMEOFEVENT);
		if (simulate)
			return computeSimulatedCasualties(building, element.getSimulation(simNo), timeOfEvent);
		return computeExpectedCasualties(building, timeOfEvent);
	}

	/**
	 * The casualties times the conversion value of the attribute's category: the parameter of
	 * that name, else the category's default.
	 */
	public double getECAMonetaryValue(boolean simulate, DecisionSchemeElement element, int simNo) {
		return getMAUTValue(simulate, element, simNo) * getConversionValue();
	}

	public boolean isMonetary() {
		return false;
	}

	/**
	 * Takes the tables from the analysis parameters where they are given.
	 */
	private void initTables() {
		if (analysisParameters.get(DSUtils.PARAM_BUILDINGINDOORCASUALTYFRACTION) != null)
			casualtyFractionTable = (TableDataset) analysisParameters.get(DSUtils.PARAM_BUILDINGINDOORCASUALTYFRACTION);
		if (analysisParameters.get(DSUtils.PARAM_BUILDINGCOLLAPSERATE) != null)
			collapseRateTable = (TableDataset) analysisParameters.get(DSUtils.PARAM_BUILDINGCOLLAPSERATE);
	}

	private String getStructureType(Feature building) {
		int index = building.getFeatureType().find("struct_typ");
		if (index == -1)
			index = building.getFeatureType().find("Struct_Typ");
		return index == -1 ? "" : String.valueOf(building.getAttribute(index));
	}

	/**
	 * @return the percent of casualties of this severity in the four damage states and in a
	 *         collapse; all zero when the table has no row for the structure type
	 */
	private double[] findFractions(String structureType) {
		double[] fractions = new double[STATES.length + 1];
		DefaultTableModel model = casualtyFractionTable.getTableModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getValueAt(i, 0).toString().equalsIgnoreCase(structureType)
					&& model.getValueAt(i, 1).toString().equalsIgnoreCase(getSeverity())) {
				for (int j = 0; j < fractions.length; j++) {
					fractions[j] = Double.parseDouble(model.getValueAt(i, j + 2).toString());
				}
				return fractions;
			}
		}
		logger.warn("No " + getSeverity() + " fractions for structure type " + structureType);
		return fractions;
	}

	/**
	 * @return the fraction of completely damaged buildings of the type that collapse; 0 when the
	 *         table has no row for it
	 */
	private double findCollapseRate(String structureType) {
		DefaultTableModel model = collapseRateTable.getTableModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getValueAt(i, 0).toString().equalsIgnoreCase(structureType))
				return Double.parseDouble(model.getValueAt(i, 1).toString()) / 100.0;
		}
		return 0;
	}
}
