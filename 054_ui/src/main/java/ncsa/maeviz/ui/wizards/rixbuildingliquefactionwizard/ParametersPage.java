package ncsa.maeviz.ui.wizards.rixbuildingliquefactionwizard;

import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * 
 *         The parameters page of the wizard for running the
 *         rixbuildingliquefaction analysis
 */
public class ParametersPage extends NewBaseParametersPage {
	/**
	 * Constructor for the paramters page
	 * 
	 * @param plugin
	 * @param id
	 */
	public ParametersPage(AbstractUIPlugin plugin, String id, Scenario scenario) {
		super(plugin, id, scenario);
	}

	/**
	 * The constructor for a parameter page with default name
	 * 
	 * @param plugin
	 */
	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}

	/**
	 * Each field is registered under its key string, and the keys used here are all distinct.
	 */
	protected void createFields() {
		// The ResultName field and form
		createManualInputField(false, "resultName", Messages
				.getString("ParametersPage.ResultNameLbl"), null);

		// The Buildings field and form
		String[] types = { "buildingv4" };
		// The same types array sets the field's accepted types and the TypeIdFilter, so the
		// choices offered are datasets with type id "buildingv4".
		createSingleInputField(false, "buildings", Messages
				.getString("ParametersPage.BuildingLbl"), types, scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(types)));

		// The Hazard field and form
		types = new String[1];
		// A fresh array is built for each field rather than overwriting types[0], so the array
		// already passed to the previous field and its filter is left unchanged.
		types[0] = "deterministicHazardRaster";
		createSingleInputField(false, "hazard", Messages
				.getString("ParametersPage.HazardLbl"), types, scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(types)));
		
		// The surface geology field and form
		types = new String[1];
		types[0] = "surfaceGeology";
		createSingleInputField(false, "geology", Messages
				.getString("ParametersPage.SurfaceGeologyLbl"), types, scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(types)));
		
		// The lpi magnitude scaling factor field and form
		types = new String[1];
		types[0] = "lpiMagnitudeScaling";
		createSingleInputField(false, "magscaling", Messages
				.getString("ParametersPage.MagScalingFactorLbl"), types, scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(types)));
		
        // The lpi coefficients field and form
		types = new String[1];
		types[0] = "lpiCoefficients";
		createSingleInputField(false, "lpicoefficients", Messages
				.getString("ParametersPage.LPICoefficientLbl"), types, scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(types)));
	}

	/**
	 * Sets the page description and title
	 */
	@Override
	protected void init() {
		// Text comes from the bundle; a missing key shows up as "!key!" in the page.
		setDescription(Messages.getString("ParametersPage.PageDescription")); //$NON-NLS-1$
		setTitle(Messages.getString("ParametersPage.PageTitle")); //$NON-NLS-1$
	}

	/**
	 * A null initialValue skips setInitalValue, leaving the field's own default in place.
	 */
	public ManualInputAnalysisParameterInputField createManualInputField(
			boolean optional, String key, String label, String initialValue) {
		ManualInputAnalysisParameterInputField param = new ManualInputAnalysisParameterInputField(
				optional);

		param.setKey(key);
		param.setLabel(label);
		if (initialValue != null)
			param.setInitalValue(initialValue);
		inputGroup.addInputField(key, param);
		return param;
	}

	/**
	 * A null types array skips setTypes; the populator supplies the selectable entries and model
	 * is the object set as the field's input.
	 */
	public SingleSelectionAnalysisParameterInputField createSingleInputField(
			boolean optional, String key, String label, String[] types,
			Object model, BaseAnalysisParameterPopulator populator) {
		SingleSelectionAnalysisParameterInputField param = new SingleSelectionAnalysisParameterInputField(
				optional);

		param.setKey(key);
		param.setLabel(label);
		param.setInput(model);
		if (types != null)
			param.setTypes(types);
		param.setParameterPopulator(populator);
		// Adding the field to inputGroup under its key is what makes it part of this page.
		inputGroup.addInputField(key, param);
		return param;
	}
}
