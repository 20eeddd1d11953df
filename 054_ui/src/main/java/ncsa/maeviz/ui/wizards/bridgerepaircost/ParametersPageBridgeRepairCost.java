/*
 * Collects the bridge repair cost inputs: an output name, a dataset of bridge damage or
 * functionality results, and bridge cost data. createControl builds the combos and keeps the two
 * viewers in fields. createParameters reads them later to assemble the parameter list, so it must
 * run after the controls exist.
 */
package ncsa.maeviz.ui.wizards.bridgerepaircost;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class is used to display a ui that collects the required parameters to
 * run an analysis.
 * 
 */
public class ParametersPageBridgeRepairCost extends BaseParametersPage {
	/**
	 * Names under which the analysis receives the two datasets; the cost data name also serves as
	 * the cost combo's type filter.
	 */
	private static final String PARAM_BRIDGEFUNCTRESULTS = "bridgeFunctResults";
	private static final String PARAM_BRIDGECOSTDATA = "bridgeCostData";

	/**
	 * Matches the help id that BridgeRepairCostWizard returns.
	 */
	protected static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.bridge_repair";

	private ComboViewer bridgeFunctionalityViewer;
	private ComboViewer bridgeCostDataViewer;

	public ParametersPageBridgeRepairCost(AbstractUIPlugin plugin, String name,
			Scenario scenario) {
		super(plugin, name, scenario);
	}

	public ParametersPageBridgeRepairCost(AbstractUIPlugin plugin,
			Scenario scenario) {
		super(plugin, scenario);
	}

	@Override
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	@Override
	protected void createParameters() {
		DatasetParameter bridgeFunctionalityPar = createDatasetParameter(
				bridgeFunctionalityViewer, PARAM_BRIDGEFUNCTRESULTS);
		DatasetParameter bridgeCostDataPar = createDatasetParameter(
				bridgeCostDataViewer, PARAM_BRIDGECOSTDATA);
		// The result name is read from the history combo registered as "resultName" in
		// createControl.
		AttributeParameter outNamePar = new AttributeParameter(
				getValue("resultName"));
		outNamePar.setName( "resultName" );

		// Each call builds a new list in the order damage-or-functionality results, cost data,
		// result name.
		parameters = new LinkedList<>();
		parameters.add(bridgeFunctionalityPar);
		parameters.add(bridgeCostDataPar);
		parameters.add(outNamePar);
	}

	@Override
	protected void init() {
		setDescription(Messages.getString("ParametersPage.PageDescription"));
		setTitle(Messages.getString("ParametersPage.PageTitle"));
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = EclipseUtils.createFormishContainer(parent);

		registerHistoryCombo(composite, "resultName",
				Messages.getString("ParametersPage.ResultNameLabel"));

		// This combo lists "bridgeDamage" and "bridgeFunctResults" datasets, both of which hold
		// MeanDamage, and its value is passed on as "bridgeFunctResults".
		bridgeFunctionalityViewer = createFilteredDatasetCombo(composite,
				Messages.getString("ParametersPage.BridgeLabel"), null,
				new String[] { "bridgeDamage", "bridgeFunctResults" }, 0);

		// Cost data is picked through the repository-filtered combo, limited to type
		// "bridgeCostData".
		bridgeCostDataViewer = createRepositoryFilteredDatasetCombo(composite,
				Messages.getString("ParametersPage.RepairCostDataLabel"), null,
				"bridgeCostData", 0, false);

		setControl(composite);
	}

}
