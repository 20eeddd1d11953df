/*
 * Builds one wizard page with a result-name history combo and two dataset combos, then turns those
 * selections into an ordered list of analysis parameters. createControl creates the two viewers
 * that createParameters later reads, so the control has to exist before parameters are collected.
 */
package ncsa.maeviz.ui.wizards.buildingrepaircost;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 *	Defines the input parameters page.
 */
public class ParametersPage
	extends BaseParametersPage {

	private final Logger logger = Logger.getLogger(getClass());

	private ComboViewer buildingDamageViewer;
	private ComboViewer buildingRepairCostViewer;

	/**
	 * Constructor
	 * 
	 * @param name -
	 *            name given the page
	 */
	public ParametersPage(AbstractUIPlugin uiPlugin, String name, Scenario scenario) {
		super(uiPlugin, name, scenario);
	}

	public ParametersPage(AbstractUIPlugin uiPlugin, Scenario scenario) {
		super(uiPlugin, scenario);
	}

	/**
	 * Create the list of parameters.
	 */
	@Override
	protected void createParameters() {

		// A new list replaces any earlier one on each call, so calling this again does not pile up
		// duplicates; the order is building damage, cost data, then result name.
		parameters = new LinkedList<AnalysisParameter>();

		// buildingDamage
		DatasetParameter buildingDamage = createDatasetParameter(buildingDamageViewer,	"buildingdamage");
		parameters.add(buildingDamage);

		// buildingCostData
		DatasetParameter buildingCostData = createDatasetParameter(buildingRepairCostViewer, "buildingcostdata");
		parameters.add(buildingCostData);

		// resultName
		AttributeParameter resultName = new AttributeParameter(getValue("resultName"));
		// "resultName" is the same key registered as a history combo in createControl, which
		// getValue reads back.
		resultName.setName("resultName");
		parameters.add(resultName);

	}

	/**
	 * Initialize the page.
	 */
	@Override
	protected void init() {
		setDescription("Select the parameters...");
		setTitle("Building Repair Cost");
	}

	/**
	 * Create the page.
	 * 
	 * @param parent -
	 *            composite where page gets created
	 */
	@Override
	public void createControl(Composite parent) {

		Composite composite = EclipseUtils.createFormishContainer(parent);

		registerHistoryCombo(composite, "resultName", "Result Name: ");

		// Two building-damage type ids are passed in an array; the viewer kept here is what
		// createParameters reads for "buildingdamage".
		buildingDamageViewer = createFilteredDatasetCombo(
				composite,	"Building Damage", null, new String[] { "buildingDamagev4", "buildingDamage" }, 0, false);

		// The repair cost combo uses the repository-filtered variant with a single type id, and
		// its viewer feeds "buildingcostdata".
		buildingRepairCostViewer = createRepositoryFilteredDatasetCombo(
				composite, "Repair Cost: ",	null, "buildingRepairCostData", 0, false);

		// Registers the form container as this page's control.
		setControl(composite);

	}

}
