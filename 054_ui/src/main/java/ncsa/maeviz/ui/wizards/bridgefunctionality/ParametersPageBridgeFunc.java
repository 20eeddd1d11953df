/*
 * Collects the bridge functionality inputs: an output name, a bridge damage dataset and a
 * functionality dataset. createControl builds the widgets and keeps both combo viewers in fields.
 * createParameters later reads those viewers, so it depends on createControl having run first.
 */
package ncsa.maeviz.ui.wizards.bridgefunctionality;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPageBridgeFunc extends BaseParametersPage {
	/**
	 * Names under which the analysis receives the two chosen datasets; they are separate from the
	 * type filters given to the combos.
	 */
	private static final String PARAM_BRIDGES = "bridges";
	private static final String PARAM_FUNCT = "functionality";
	
	protected static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.bridge_func";

	private ComboViewer bridgeDamageViewer;
	private ComboViewer functionalityViewer;
	
	public ParametersPageBridgeFunc(AbstractUIPlugin plugin, String name,
			Scenario scenario) {
		super(plugin, name, scenario);
	}
	
	public ParametersPageBridgeFunc(AbstractUIPlugin plugin, Scenario scenario) {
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
		// Reads the history combo registered as "resultName" in createControl, so both places must
		// use the same key.
		AttributeParameter outNamePar = new AttributeParameter( getValue("resultName") );
		outNamePar.setName("resultName");

		// Replaces any earlier list, in the order bridge damage, functionality, result name.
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
		
		// Lists datasets filtered to type "bridgeDamage".
		bridgeDamageViewer = createFilteredDatasetCombo( composite, 
				Messages.getString("ParametersPage.BridgeLabel"), null, "bridgeDamage", 0);
		
		// Functionality datasets come through the repository-filtered combo, filtered to type
		// "bridgeFunctionality".
		functionalityViewer = createRepositoryFilteredDatasetCombo( composite,
				Messages.getString("ParametersPage.FunctionalityLabel"), null, "bridgeFunctionality", 0, false);
		
		setControl(composite);
	}
}
