/*
 * Wizard page that collects the run settings for a decision analysis: result name, time horizon,
 * discount rate, time and region multipliers, simulation count, time of event, risk attitude, and
 * whether to output every simulation. Each field is built in createFields through the two create
 * helpers, which register it in the inherited input group under its key. When the page is shown,
 * setVisible enables the risk attitude choice for the multi-attribute utility theory wizard and
 * disables it for the equivalent cost analysis wizard.
 */
package ncsa.maeviz.decisionsupport.ui.wizards;

import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.StringValuePopulator;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.decisionsupport.ui.wizards.ecawizard.EquivalentCostAnalysisWizard;
import ncsa.maeviz.decisionsupport.ui.wizards.mautwizard.MultiAttributeUtilityTheoryWizard;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

@SuppressWarnings("unchecked")
public class DecisionParametersPage extends NewBaseParametersPage {

	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Kept so setVisible can switch it on or off after the fields exist; it is null until
	 * createFields has run.
	 */
	private SingleSelectionAnalysisParameterInputField riskAttitudeField;
	
	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.decisionsupport.ui.decision_parameters_page";
	
	public DecisionParametersPage( AbstractUIPlugin plugin, String name, Scenario scn){
		super(plugin, name, scn);
		
	}
	public DecisionParametersPage( AbstractUIPlugin plugin, Scenario scn){
		super(plugin, scn);
	}
	
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	protected void createFields() {
		
		// The key is the name the field is stored under in the input group, and the last argument
		// is the prefilled text, for example a time horizon of 15, a discount rate of 6 and 50
		// simulations.
		createManualInputField(false, "resultName", 
				Messages.getString("DecisionParametersPage.resultNameLbl"), null);
		createManualInputField(false, "timehorizon", 
				Messages.getString("DecisionParametersPage.timeHorizonLbl"), "15");
		createManualInputField(false, "discountrate", 
				Messages.getString("DecisionParametersPage.discountRateLbl"), "6");
		createManualInputField(false, "timemultiplier", 
				Messages.getString("DecisionParametersPage.timeMultiplierLbl"), "1.79");
		createManualInputField(false, "regionmultiplier", 
				Messages.getString("DecisionParametersPage.regionMultiplierLbl"), "0.888");
		createManualInputField(false, "numsimulations", 
				Messages.getString("DecisionParametersPage.numSimulationsLbl"), "50");
		createSingleInputField(false, "timeofevent", 
				Messages.getString("DecisionParametersPage.timeOfEarthquakeLbl"), null, 
				new String[] {"Average", "Day", "Night"}, new StringValuePopulator());
		riskAttitudeField = createSingleInputField(false, "riskattitude",
					Messages.getString("DecisionParametersPage.riskAttitudeLbl"), null, 
					new String[] {"Risk Averse", "Risk Seeking"}, new StringValuePopulator());
		createSingleInputField(false, "outputallsimulations", 
				Messages.getString("DecisionParametersPage.outputSimulationLbl"), null,
				new String[] {"No", "Yes"}, new StringValuePopulator());
		
	}

	@Override
	protected void init() {
		setDescription(Messages.getString("DecisionParametersPage.PageDescription"));
		setTitle(Messages.getString("DecisionParametersPage.PageTitle"));
	}
	
	public ManualInputAnalysisParameterInputField createManualInputField 
		(boolean is_optional, String key, String lbl, String initialValue){
		
		ManualInputAnalysisParameterInputField field = new ManualInputAnalysisParameterInputField(is_optional);
		field.setKey(key);
		field.setLabel(lbl);
		field.setInitalValue(initialValue);
		inputGroup.addInputField(key, field);
		
		return field;
	}
	
	public SingleSelectionAnalysisParameterInputField createSingleInputField
		(boolean is_optional, String key, String lbl, String[] types, Object input, 
						BaseAnalysisParameterPopulator populator){
		
		SingleSelectionAnalysisParameterInputField field = new SingleSelectionAnalysisParameterInputField(false);
		field.setKey(key);
		field.setLabel(lbl);
		field.setInput(input);
		// With null types the field keeps whatever choices it already had; otherwise the caller's
		// strings become the selectable options.
		if (types != null)
			field.setTypes(types);
		
		field.setParameterPopulator(populator);
		
		inputGroup.addInputField(key, field);
		
		return field;
		
	}
	
	public void createControl(Composite parent) {
		super.createControl(parent);	
	}
	
	
	@Override
	public void setVisible(boolean visible) {
		
		// This runs before the superclass shows the page, so the field already has the right state
		// when it appears; any other wizard leaves the field as it was.
		if(visible == true){
			if(getWizard() instanceof EquivalentCostAnalysisWizard){
				riskAttitudeField.setEnabled(false);
			}else if (getWizard() instanceof MultiAttributeUtilityTheoryWizard){
				riskAttitudeField.setEnabled(true);
			}
		}
		super.setVisible(visible);
	}
	
	
}
