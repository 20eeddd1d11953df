/*
 * Builds the first parameter page of the multi-attribute utility wizard, offering dataset fields
 * for building damage, non-structural damage, retrofit cost estimation and utility functions. init
 * and createFields override hooks of the base page: init sets the title and description from
 * Messages, and createFields registers each field under a string key in the inherited input group.
 * The wizard then reads these values through getParameters. Both createControl and createFields
 * rely on the page already belonging to a wizard and its container.
 */
package ncsa.maeviz.decisionsupport.ui.wizards.mautwizard;

import ncsa.eclipse.core.fields.WizardBasedObjectCreator;
import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.MultiSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;
import ncsa.maeviz.ui.wizards.hazardselection.SelectHazardWizard;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends NewBaseParametersPage {

	private final Logger logger = Logger.getLogger(this.getClass());

	public ParametersPage(AbstractUIPlugin plugin, String pageName,
			Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}

	/**
	 * getHelpContextId returns this id, so help for this page is tied to it.
	 */
	private final static String HELP_CONTEXT_ID = "ncsa.maeviz.decisionsupport.ui.maut_parameters_page";

	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	/**
	 * A missing bundle entry shows up here as the key between exclamation marks, not as an error.
	 */
	protected void init() {
		setDescription(Messages.getString("ParametersPage.PageDescription"));
		setTitle(Messages.getString("ParametersPage.PageTitle"));
	}

	public void createControl(Composite parent) {
		// getWizard must be non-null here, otherwise logging the wizard's class throws before the
		// controls are built.
		logger.debug("CREATE CONTROL");
		logger.debug(this.getWizard().getClass().toString());
		super.createControl(parent);
	}

	protected void createFields() {
		
		// Building damage accepts several buildingDamagev4 datasets; the creator gets a
		// hazard-selection wizard on the container's shell.
		MultiSelectionAnalysisParameterInputField multiinput = new MultiSelectionAnalysisParameterInputField(
				Messages.getString("ParametersPage.buildingDamageLbl"), true,
				new WizardBasedObjectCreator(getContainer().getShell(),
						new SelectHazardWizard(scenario)));
		multiinput.setKey("buildingDamage");
		multiinput.setScenario(scenario);
		multiinput.setTypes(new String[] { "buildingDamagev4" });
		inputGroup.addInputField("buildingDamage", multiinput);

		// The same type id is given to the field and to the populator's filter, so only
		// buildingNSContentDamageV4 datasets appear.
		SingleSelectionAnalysisParameterInputField singleinput = createSingleInputField(
				false, "buildingNSdamage",
				Messages.getString("ParametersPage.nonStructuralDmgLbl"),
				new String[] { "buildingNSContentDamageV4" },
				scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(
						new String[] { "buildingNSContentDamageV4" })));

		// Reassigning the variable leaves the previous field registered in the group; only the
		// local reference moves.
		singleinput = createSingleInputField(
				false,
				"buildingcostestimate",
				Messages.getString("ParametersPage.retrofitCostEstimationLbl"),
				new String[] { "buildingRetrofitCostEstimationResult" },
				scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(
						new String[] { "buildingRetrofitCostEstimationResult" })));
		singleinput.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// TODO if something selected then show text field
			}
		});
		
		// Adds a fourth dataset field, keyed buildingutilityfunctions and limited to datasets of
		// type utilityFunctions.
		singleinput = createSingleInputField(
				false,
				"buildingutilityfunctions",
				Messages.getString("ParametersPage.utilityFunctionsLbl"),
				new String[] { "utilityFunctions" },
				scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(
						new String[] { "utilityFunctions" })));
		
		

	}

	

	/**
	 * Creates a free-text field with an initial value, registers it under key and returns it for
	 * further setup.
	 */
	public ManualInputAnalysisParameterInputField createManualInputField(
			boolean optional, String key, String label,
			String defaultValue) {
		ManualInputAnalysisParameterInputField input = new ManualInputAnalysisParameterInputField(
				optional);
		input.setKey(key);
		input.setLabel(label);
		input.setInitalValue(defaultValue);
		inputGroup.addInputField(key, input);
		return input;
	}

	/**
	 * input becomes the field's input object, here the scenario; types are applied only when
	 * validTypes is non-null. The registered field is returned so callers can attach listeners.
	 */
	public SingleSelectionAnalysisParameterInputField createSingleInputField(
			boolean optional, String key, String label, String[] validTypes,
			Object input, BaseAnalysisParameterPopulator parameterPopulator) {

		SingleSelectionAnalysisParameterInputField singleinput = new SingleSelectionAnalysisParameterInputField(
				false);

		singleinput.setKey(key);
		singleinput.setLabel(label);
		singleinput.setInput(input);
		if (validTypes != null)
			singleinput.setTypes(validTypes);
		singleinput.setParameterPopulator(parameterPopulator);

		inputGroup.addInputField(key, singleinput);
		return singleinput;
	}
}
