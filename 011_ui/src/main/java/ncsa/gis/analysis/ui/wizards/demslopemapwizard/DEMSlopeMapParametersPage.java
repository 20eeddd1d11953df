/*
 * Builds the parameter page of the DEM slope map wizard as three input fields registered in the
 * inherited inputGroup, each under a string key. createFields adds a free-text result name, a
 * single choice of elevation dataset drawn from the scenario, and a single choice among the task's
 * slope method strings. The two create helpers share one pattern: build the field with its
 * optional flag, set key and label, set input and populator where given, then add it to inputGroup
 * under the key.
 */
package ncsa.gis.analysis.ui.wizards.demslopemapwizard;

import ncsa.gis.analysis.tasks.DEMSlopeMapTask;
import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.StringValuePopulator;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DEMSlopeMapParametersPage extends NewBaseParametersPage {
	private static final String HELP_CONTEXT_ID = "ncsa.gis.analysis.ui.dem_slope_parameters_page";	
	
	public DEMSlopeMapParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	public DEMSlopeMapParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}
	
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
	}

	protected void createFields() {
		// Create manual inputs
		this.createManualInputField(false, "resultName", Messages.getString("DEMSlopeMapParametersPage.ResultNameLbl"), null);
		
		// Create single inputs
		String[] inputMapTypes 	= new String[]{"demRaster"};
		// The choices are the task's own DEM_SLOPE_METHODOLOGIES array, so the list offered here
		// matches whatever that array holds.
		String[] slopeMethods 	= DEMSlopeMapTask.DEM_SLOPE_METHODOLOGIES;
		
		// The same inputMapTypes array both sets the field's types and builds the TypeIdFilter
		// used by the populator, while the scenario is the input it selects from.
		this.createSingleInputField(false, "elevationmap", Messages.getString("DEMSlopeMapParametersPage.InputDEMLbl"), inputMapTypes, scenario, new FilteredDatasetPopulator(new TypeIdFilter(inputMapTypes)));
		// Types are null here, so setTypes is skipped and the input is the plain array of method
		// strings.
		this.createSingleInputField(false, "slopemethod", Messages.getString("DEMSlopeMapParametersPage.SlopeMethodLbl"), null, slopeMethods, new StringValuePopulator());
	}
	
	/* (non-Javadoc)
	 * @see ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage#init()
	 */
	protected void init() {
		setDescription(Messages.getString("DEMSlopeMapParametersPage.PageDescription"));
		setTitle(Messages.getString("DEMSlopeMapParametersPage.PageTitle"));
	}
	
	/*
	 * Support the common internal fields
	 */
	public ManualInputAnalysisParameterInputField createManualInputField(boolean optional, String key, String name, String initialValue) {
		// The optional flag is fixed at construction; every call in createFields passes false.
		ManualInputAnalysisParameterInputField inputField = new ManualInputAnalysisParameterInputField(optional);
		
		// Setup our ID and name
		inputField.setKey(key);
		inputField.setLabel(name);
		
		// In case we have an initial value
		if (initialValue != null) {
			// Only a non-null initialValue is set; createFields passes null, so the result name
			// starts with no value.
			inputField.setInitalValue(initialValue);
		}
		
		// Add this field to our group
		inputGroup.addInputField(key, inputField);
		return inputField;
	}
	
	/*
	 * Support the common internal fields
	 */
	public SingleSelectionAnalysisParameterInputField createSingleInputField(boolean optional, String key, String name, String[] types, Object inputSet, BaseAnalysisParameterPopulator parameterPopulator) {
		SingleSelectionAnalysisParameterInputField inputField = new SingleSelectionAnalysisParameterInputField(optional);
		
		// Setup our ID, name and input
		inputField.setKey(key);
		inputField.setLabel(name);
		inputField.setInput(inputSet);
		// A null types array leaves the field's types unset rather than passing null through.
		if (types != null) {
			inputField.setTypes(types);
		}
		
		// Setup our parameter populator
		inputField.setParameterPopulator(parameterPopulator);
		
		// Add this field to our group
		inputGroup.addInputField(key, inputField);
		return inputField;
	}	
}
