/*
 * Collects the inputs for the continuous bridge functionality analysis: a result name, a bridge
 * damage dataset and a functionality dataset. createControl creates the combos and stores both
 * viewers in fields. createParameters reads those fields afterwards, so the control must exist
 * before parameters are built.
 */
package ncsa.maeviz.ui.wizards.bridgefunctionalitycontinuous;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPageBridgeFuncContinuous extends BaseParametersPage {
	/**
	 * Parameter names the analysis sees; this page uses the same names as the non-continuous page.
	 */
	private static final String PARAM_BRIDGES = "bridges";
	private static final String PARAM_FUNCT = "functionality";
	
	/**
	 * Same help id as the one the continuous wizard returns from getHelpContextId.
	 */
	protected static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.bridge_func";

	private ComboViewer bridgeDamageViewer;
	private ComboViewer functionalityViewer;
	
	public ParametersPageBridgeFuncContinuous(AbstractUIPlugin plugin, String name,
			Scenario scenario) {
		super(plugin, name, scenario);
	}
	
	public ParametersPageBridgeFuncContinuous(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}
	
	@Override
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}
	
	@Override
	protected void createParameters() {
		DatasetParameter bridgeDamagePar = createDatasetParameter(
				bridgeDamageViewer, PARAM_BRIDGES);
		DatasetParameter functionalityPar = createDatasetParameter(
				functionalityViewer, PARAM_FUNCT);
		// The value comes from the history combo registered under "resultName" in createControl.
		AttributeParameter outNamePar = new AttributeParameter( getValue("resultName") );
		outNamePar.setName("resultName");

		// Builds a fresh list on every call, ordered bridge damage, functionality, result name.
		parameters = new LinkedList<>();
		parameters.add(bridgeDamagePar);
		parameters.add(functionalityPar);
		parameters.add(outNamePar);
	}

	@Override
	protected void init() {
		setDescription( Messages.getString("ParametersPage.PageDescription") );
		setTitle( Messages.getString("ParametersPage.PageTitle") );
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = EclipseUtils.createFormishContainer(parent);
		
		registerHistoryCombo(composite, "resultName",
				Messages.getString("ParametersPage.ResultNameLabel"));
		
		bridgeDamageViewer = createFilteredDatasetCombo( composite, 
				Messages.getString("ParametersPage.BridgeLabel"), null, "bridgeDamage", 0);
		
		// Functionality datasets are filtered to type "bridgeFunctionality", the same filter the
		// non-continuous page uses.
		functionalityViewer = createRepositoryFilteredDatasetCombo( composite,
				Messages.getString("ParametersPage.FunctionalityLabel"), null, "bridgeFunctionality", 0, false);
		
		setControl(composite);
	}
}
