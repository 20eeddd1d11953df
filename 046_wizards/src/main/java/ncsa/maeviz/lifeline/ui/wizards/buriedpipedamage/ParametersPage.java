/*
 * Builds the parameter page of the buried pipe damage wizard by declaring input fields rather than
 * laying out widgets itself. createFields registers one free-text result name and four
 * single-choice dataset fields in the inherited inputGroup. Each dataset field is narrowed to a
 * fixed set of dataset type ids through a FilteredDatasetPopulator built on TypeIdFilter. The two
 * create helpers are public and return the field, so a caller can adjust a field after it has been
 * registered.
 */
package ncsa.maeviz.lifeline.ui.wizards.buriedpipedamage;

import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends NewBaseParametersPage {

	private final Logger logger = Logger.getLogger(this.getClass());
    	
    public ParametersPage(AbstractUIPlugin plugin, String name, Scenario scenario) {
        super(plugin, name, scenario);
    }

    public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }
	
	/**
	 * Returned by getHelpContextId so the page's help can be looked up by this id.
	 */
	private static final String HELP_CONTEXT_ID =
        "ncsa.maeviz.lifeline.ui.buried_pipe_damage_parameters_page";
	
    public String getHelpContextId() {
        return HELP_CONTEXT_ID;
    }


	/**
	 * Sets the title and description from the message bundle, so a missing key shows as !key!
	 * instead of failing.
	 */
	protected void init() {
        setDescription(Messages.getString("ParametersPage.desc"));
        setTitle(Messages.getString("ParametersPage.title"));
		
    }

    /**
     * Only calls the base implementation, so the page behaves as it would without this override.
     */
    @Override
    public void createControl(Composite parent) {
		
		super.createControl(parent);

	}
	
    /**
     * Every field is required (optional=false) and is stored in inputGroup under its key; the
     * fields are added in the order of these calls.
     */
    protected void createFields() {
        
        // Passing null leaves the field without a preset value, because createManualInputField
        // skips setInitalValue when the value is null.
        createManualInputField(
                false,
                "resultName",
                Messages.getString("ParametersPage.ResultNameLbl"),
                null);

        // The same array sets both the field's accepted types and the populator's filter, which
        // keeps the two in agreement; change them together.
        String[] typeIds = {"buriedPipeline"};
        createSingleInputField(
            false,
            "buriedpipes",
            Messages.getString("ParametersPage.inventory"),
            typeIds,
            scenario,
            new FilteredDatasetPopulator(new TypeIdFilter(typeIds)));
        
        // Two type ids are accepted here, so a dataset of either raster type can be chosen as the
        // hazard.
        String[] types = { "hazardRaster", "deterministicHazardRaster" };
        createSingleInputField(
                false,
                "hazard",
                Messages.getString("ParametersPage.hazard"),
                types,
                scenario,
                new FilteredDatasetPopulator(new TypeIdFilter(types)));
        
        String[] types_comp1 = { "pipelineFragilities" };
        createSingleInputField(
                false,
                "pipefragilities",
                Messages.getString("ParametersPage.fragility"),
                types_comp1,
                scenario,
                new FilteredDatasetPopulator(new TypeIdFilter(types_comp1)));
        
        String[] types_comp2 = { "buriedPipeFragilityMapping" };
        createSingleInputField(
                false,
                "fragilitymapping",
                Messages.getString("ParametersPage.mapping"),
                types_comp2,
                scenario,
                new FilteredDatasetPopulator(new TypeIdFilter(types_comp2)));

 
    }

    /**
     * Builds a free-text field, registers it in inputGroup under key and returns it. What happens
     * when the same key is registered a second time is left to addInputField.
     */
    public ManualInputAnalysisParameterInputField createManualInputField(
            boolean optional, 
            String key,
            String label,
            String initalValue) {
        ManualInputAnalysisParameterInputField field = new ManualInputAnalysisParameterInputField(
                optional);
        field.setKey(key);
        field.setLabel(label);
        if (initalValue != null)
            field.setInitalValue(initalValue);
        inputGroup.addInputField(key, field);
        return field;
    }
	
    /**
     * Builds a single-choice field that gets input (the scenario, in createFields) and provider as
     * its populator. types is optional and is skipped when null.
     */
    public SingleSelectionAnalysisParameterInputField createSingleInputField(
            boolean optional, 
            String key,
            String label,
            String[] types,
            Object input,
            BaseAnalysisParameterPopulator provider) {
        SingleSelectionAnalysisParameterInputField field = new SingleSelectionAnalysisParameterInputField(
                optional);
        field.setKey(key);
        field.setLabel(label);
        field.setInput(input);
        if (types != null)
            field.setTypes(types);
        field.setParameterPopulator(provider);
        inputGroup.addInputField(key, field);
        return field;
    }

}
