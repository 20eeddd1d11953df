/*
 * Parameter page for the non-structural content damage analysis that builds its form through
 * declared fields rather than hand-made widgets. createFields registers a result-name text field,
 * six single-selection dataset fields and a multi-selection hazard field. Each is stored in the
 * inherited inputGroup under its parameter key. The two helper methods configure a field, add it
 * to inputGroup and return it. Title, description and labels come from Messages, so a missing
 * bundle key shows up on screen as the key between exclamation marks.
 */
package ncsa.maeviz.ui.wizards.buildingnscontentdamage;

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

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Page for selecting parameters for buildings content damage analysis.
 *
 */
public class ParametersPage extends NewBaseParametersPage {

	/** Parameter for the buildings */
	public static final String PARAM_BUILDINGS = "buildings";
	
	/** Parameter for the building fragilities. */
	public static final String PARAM_FRAGILITIES = "fragilities";
	
	/** Parameter identifying the spectral acceleration hazard. */
	public static final String PARAM_ASHAZARD = "ashazard";
	
	/** Parameter identifying the spectral displacement hazard. */
	public static final String PARAM_DSHAZARD = "dshazard";
	
	/** Parameter identifying the dataset with acceleration damage ratios. */
	public static final String PARAM_BUILDINGASDAMAGERATIO = "asdamageratio";
	
	/** Parameter identifying the dataset with drift damage ratios. */
	public static final String PARAM_BUILDINGDSDAMAGERATIO = "dsdamageratio";

	/** Parameter identifying the dataset with content damage ratios. */
	public static final String PARAM_BUILDINGCONTENTDAMAGERATIO = "contentdamageratio";

	/** Parameter for the building fragility mapping */
	public static final String PARAM_BUILDINGFRAGILITYMAPPING = "fragility-mapping";

	
	/**
	 * Help context id returned by getHelpContextId for context-sensitive help on this page.
	 */
	private final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.ns_content";

	public ParametersPage(AbstractUIPlugin plugin, String pageName,
			Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}

	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	/**
	 * Override hook that sets the page description and title from the message bundle.
	 */
	@Override
	protected void init() {
		setDescription(Messages.getString("ParametersPage.PageDescription"));
		setTitle(Messages.getString("ParametersPage.PageTitle"));

	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
	}
	
	/**
	 * Each dataset field passes the same type ids both to setTypes and to the TypeIdFilter of its
	 * FilteredDatasetPopulator; only the buildings field accepts two ids, "buildingv4" and
	 * "building". The hazard field gets a WizardBasedObjectCreator built on a new Shell and a
	 * SelectHazardWizard for the scenario.
	 */
	@Override
	protected void createFields() {
	
		// The result name is not optional and is prefilled with the localized default name.
		createManualInputField(false, "resultName", Messages.getString("ParametersPage.resultName"), Messages.getString("ParametersPage.defaultName"));
		
		// Buildings
		
		createSingleInputField(
				false,
				PARAM_BUILDINGS,
				Messages.getString("ParametersPage.BuildingSelectionLabel"), 
				new String[] { "buildingv4", "building" },
				scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(new String[] { "buildingv4", "building" })));
		
		// Building fragilities
		
		createSingleInputField(
				false,
				PARAM_FRAGILITIES,
				Messages.getString("ParametersPage.FragilitySelectionLabel"),
				new String[] { "buildingFragilities"}, 
				scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(new String[] { "buildingFragilities" })));
	
		// Acceleration Damage Ratio
		
		createSingleInputField(
				false, 
				PARAM_BUILDINGASDAMAGERATIO,
				Messages.getString("ParametersPage.AccelerationDamageFactorLabel"),
				new String []{"buildingASDamageRatio"},
				scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(new String[] { "buildingASDamageRatio" })));
		
		// Displacement Damage Ratio
		
		createSingleInputField(
				false, 
				PARAM_BUILDINGDSDAMAGERATIO,
				Messages.getString("ParametersPage.DriftDamageFactorLabel"),
				new String []{"buildingDSDamageRatio"},
				scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(new String[] { "buildingDSDamageRatio" })));
	
		// Content Damage Ratio
		
		createSingleInputField(
				false, 
				PARAM_BUILDINGCONTENTDAMAGERATIO,
				Messages.getString("ParametersPage.ContentDamageFactorLabel"),
				new String []{"buildingContentDamageRatio"},
				scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(new String[] { "buildingContentDamageRatio" })));

		// Fragility mapping

		createSingleInputField(
			false, 
			PARAM_BUILDINGFRAGILITYMAPPING,
			Messages.getString("ParametersPage.FragilityMappingLabel"),
			new String []{"buildingFragilityMapping"},
			scenario,
			new FilteredDatasetPopulator(new TypeIdFilter(new String[] { "buildingFragilityMapping" })));

		// Add hazards
		MultiSelectionAnalysisParameterInputField hazardField = new MultiSelectionAnalysisParameterInputField(
				Messages.getString("ParametersPage.hazards"),
				true,
				new WizardBasedObjectCreator(new Shell(), new SelectHazardWizard(scenario)));
		// The literal "hazard" serves as both the field key and the inputGroup key; no PARAM_
		// constant covers it.
		hazardField.setKey("hazard");
		hazardField.setScenario(scenario);
		// Restricts the hazard field to these two hazard dataset type ids.
		hazardField.setTypes(new String[] { "hazardRaster", "deterministicHazardRaster"});
		inputGroup.addInputField("hazard", hazardField);

	}
	
	/**
	 * Builds a free-text field with the given optional flag, key, label and starting value, then
	 * registers it in inputGroup under that same key.
	 */
	public ManualInputAnalysisParameterInputField createManualInputField(boolean optional, String key, String label, String initialValue) {

		ManualInputAnalysisParameterInputField field = new ManualInputAnalysisParameterInputField(optional);
		field.setKey(key);
		field.setLabel(label);
		// setInitalValue is the field's own method name as spelled.
		field.setInitalValue(initialValue);
		this.inputGroup.addInputField(key, field);
		return field;
		
	}
	
	/**
	 * Builds a single-selection field whose choices come from the given populator and whose input
	 * is the given object (the scenario in every call above), then registers it in inputGroup
	 * under the key.
	 */
	public SingleSelectionAnalysisParameterInputField createSingleInputField(
			boolean optional, 
			String key, 
			String label,
			String [] types,
			Object input,
			BaseAnalysisParameterPopulator parameterPopulator) {
		
		SingleSelectionAnalysisParameterInputField field = new SingleSelectionAnalysisParameterInputField(false);
		field.setKey(key);
		field.setLabel(label);
		field.setInput(input);
		// A null types array skips setTypes, leaving the field's default type list untouched.
		if (types != null) field.setTypes(types);
		field.setParameterPopulator(parameterPopulator);
		// The field is registered before it is returned, so a caller that adjusts the returned
		// field changes the registered instance.
		this.inputGroup.addInputField(key, field);
		return field;
		
	}

}
