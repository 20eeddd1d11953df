/*
 * Defines the parameter page of a building retrofit wizard: createFields builds the input fields,
 * most filled from scenario datasets filtered by type id, and registers them in inputGroup under
 * their keys. Changes to the fragility mapping and retrofit cost fields are pushed straight to the
 * wizard's "selection" page, so that page must exist and be a RetrofitSelectionPage. A change of
 * damage method runs checkCanPageComplete, which reads the period attribute of the selected hazard
 * rasters and records the result in hazardError and hazardErrorMessage. dialogModified then
 * combines that flag with inputGroup validity to set the error message and page completion, and
 * refreshes the wizard buttons.
 */
package ncsa.maeviz.ui.wizards.buildingretrofitbyfield;

import ncsa.eclipse.core.fields.WizardBasedObjectCreator;
import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.MultiSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.StringValuePopulator;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.DatasetArrayParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.BuildingRetrofitTask;
import ncsa.maeviz.ui.wizards.hazardselection.SelectHazardWizard;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitSelectionPage;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewParametersPage extends NewBaseParametersPage 
{
	private final Logger logger = Logger.getLogger(this.getClass());
	private ComboViewer buildingViewer;
	private ComboViewer hazardViewer;
	private ComboViewer fragilityViewer;
	private ComboViewer buildingDamageRatioViewer;
	private ComboViewer liquefactionViewer;
	private Combo fragilityKey;
	
	/**
	 * Used both as the field key and as the inputGroup registration key, so the two always stay
	 * equal.
	 */
	private static final String PARAM_DAMAGERATIO = "damageratio";
	private static final String PARAM_LIQUEFACTION = "liquefaction";
	
	private ComboViewer fragilityMappingViewer;

	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.building_damage_field";

	/**
	 * Set only by checkCanPageComplete and read by dialogModified; true keeps the page incomplete
	 * even when every field in inputGroup is valid.
	 */
	private boolean hazardError = false;
	/**
	 * Shown by dialogModified while hazardError is true; it keeps its last text after the flag is
	 * cleared.
	 */
	private String hazardErrorMessage = null;
	/**
	 * Kept as a field, unlike the other inputs, because checkCanPageComplete reads its selected
	 * hazards after createFields has returned.
	 */
	private MultiSelectionAnalysisParameterInputField hazardField;
	
	public NewParametersPage(AbstractUIPlugin plugin, String pageName,
			Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	public NewParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}
	
	@Override
	public String getHelpContextId() 
  {
  	return HELP_CONTEXT_ID;
  }
	
	/**
	 * Fills inputGroup; each field gets a key, a label, its accepted type ids and an input source
	 * before it is registered.
	 */
	protected void createFields() 
	{
		// Result Name
		ManualInputAnalysisParameterInputField resultNameField = new ManualInputAnalysisParameterInputField(false);
		resultNameField.setKey("resultName");
		resultNameField.setLabel("Result Name");
		
		// Building
		SingleSelectionAnalysisParameterInputField buildingsField = new SingleSelectionAnalysisParameterInputField(false);
		buildingsField.setKey("buildings");
		buildingsField.setLabel("Buildings");
		// The same two type ids go to setTypes and to the populator's TypeIdFilter, so a new
		// building type has to be added to both.
		buildingsField.setTypes(new String[] {"building", "buildingv4"});
		buildingsField.setInput(scenario);
		buildingsField.setParameterPopulator(new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"building", "buildingv4"})));
		
		// Fragilities
		SingleSelectionAnalysisParameterInputField fragilitiesField = new SingleSelectionAnalysisParameterInputField(false);
		fragilitiesField.setKey("fragilities");
		fragilitiesField.setLabel("Fragilities");
		fragilitiesField.setTypes(new String[] {"buildingFragilities"});
		fragilitiesField.setInput(scenario);
		fragilitiesField.setParameterPopulator(new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"buildingFragilities"})));
			
		// Damage/Ratio		
		SingleSelectionAnalysisParameterInputField damageRatioField = new SingleSelectionAnalysisParameterInputField(false);
		damageRatioField.setKey(PARAM_DAMAGERATIO);
		damageRatioField.setLabel("Expected Value");
		damageRatioField.setTypes(new String[] {"buildingDamageRatio"});
		damageRatioField.setInput(scenario);
		damageRatioField.setParameterPopulator(new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"buildingDamageRatio"})));

		// FragilityToDamage Mapping		
		SingleSelectionAnalysisParameterInputField fragilityMapping = new SingleSelectionAnalysisParameterInputField(false);
		fragilityMapping.setKey("fragility-mapping");
		fragilityMapping.setLabel("Fragility Mapping");
		fragilityMapping.setTypes(new String[] {"buildingFragilityMapping"});
		fragilityMapping.setInput(scenario);
		fragilityMapping.setParameterPopulator(new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"buildingFragilityMapping"})));
		// Each change casts the chosen value to MappingDataset and hands it to the "selection"
		// page, so that page works with the current mapping.
		fragilityMapping.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent event) 
			{
				((RetrofitSelectionPage)getWizard().getPage("selection")).setFragilityMapping((MappingDataset)fragilityMapping.getAnalysisParameter().getActualValue());
			}
		});
		
		// Liquefaction
		String[] liquefactionTypes = new String[]{"buildingLiquefaction"}; 
		SingleSelectionAnalysisParameterInputField liquefactionField = new SingleSelectionAnalysisParameterInputField(true);
		liquefactionField.setKey(PARAM_LIQUEFACTION);
		liquefactionField.setLabel("Liquefaction");
		liquefactionField.setTypes(liquefactionTypes);
		liquefactionField.setInput(scenario);
		liquefactionField.setParameterPopulator(new FilteredDatasetPopulator(new TypeIdFilter(liquefactionTypes)));

		// Damage Method
		SingleSelectionAnalysisParameterInputField damageMethodField = new SingleSelectionAnalysisParameterInputField(false);
		damageMethodField.setKey("damagemethod");
		damageMethodField.setLabel("Damage Method");
		// Choices come from the fixed BuildingRetrofitTask.damageMethods values rather than the
		// scenario, so no type ids apply and a StringValuePopulator fills the combo.
		damageMethodField.setTypes(null);
		damageMethodField.setInput(BuildingRetrofitTask.damageMethods);
		damageMethodField.setParameterPopulator(new StringValuePopulator());
		damageMethodField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// Reads the selected item's text, so the listener relies on an item being selected
				// when the event fires; checkCanPageComplete then matches that text without regard
				// to case.
				Combo control = (Combo) event.getSource();
				String damagemethod = control.getItem(control.getSelectionIndex());
				checkCanPageComplete(damagemethod);
			}
		});

		
		// BuildingRetrofitCostEstimationResult
		SingleSelectionAnalysisParameterInputField retrofitCost = new SingleSelectionAnalysisParameterInputField(false);
		retrofitCost.setKey("buildingcostestimate");
		retrofitCost.setLabel("Retrofit Cost Estimation");
		retrofitCost.setTypes(new String[] {"buildingRetrofitCostEstimationResult"});
		retrofitCost.setInput(scenario);
		retrofitCost.setParameterPopulator(new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"buildingRetrofitCostEstimationResult"})));
		// Same pattern as the mapping listener: the chosen cost result is cast to FeatureDataset
		// and passed to the "selection" page.
		retrofitCost.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				((RetrofitSelectionPage)getWizard().getPage("selection")).setRetrofitCosts((FeatureDataset)retrofitCost.getAnalysisParameter().getActualValue());
			}
		});
		
		// Hazard
		hazardField = new MultiSelectionAnalysisParameterInputField("Hazard", true, new WizardBasedObjectCreator(new Shell(), new SelectHazardWizard(scenario)));
		hazardField.setKey("hazard");
		hazardField.setScenario(scenario);
		hazardField.setTypes(new String[] {"hazardRaster", "deterministicHazardRaster"});
		
		inputGroup.addInputField("resultName", resultNameField);
		inputGroup.addInputField("buildings", buildingsField);
		inputGroup.addInputField("fragilities", fragilitiesField);
		inputGroup.addInputField(PARAM_DAMAGERATIO, damageRatioField);
		inputGroup.addInputField("fragility-mapping", fragilityMapping);
		inputGroup.addInputField(PARAM_LIQUEFACTION, liquefactionField);
		inputGroup.addInputField("damagemethod", damageMethodField);
		inputGroup.addInputField("buildingfragilitykeymap", retrofitCost);
		inputGroup.addInputField("hazard", hazardField);
	}
	
	/**
	 * Sets hazardError for the chosen damage method. The flag is left as it was when no hazards
	 * are selected or the method is neither HAZUS nor USGS/NEHRP. "Default" needs no hazard
	 * periods and clears the flag.
	 */
	private void checkCanPageComplete(String damagemethod) 
	{
		// Check that the selected hazards provide the Sa periods the damage method needs
		boolean hasShortPeriodSa=false;
		boolean hasLongPeriodSa=false;

		DatasetArrayParameter hazardDAP = (DatasetArrayParameter)hazardField.getAnalysisParameter();
		if (!damagemethod.equalsIgnoreCase("Default")) {
			Dataset[] ds = (Dataset[])hazardDAP.getActualValue();
			if (ds != null) {
				if (damagemethod.equalsIgnoreCase("HAZUS")) {
					for (Dataset tmp : ds) {
						// Each selected hazard must be a RasterDataset whose "period" attribute
						// parses as a number; otherwise the cast or Double.parseDouble throws.
						RasterDataset sa = (RasterDataset) tmp;
						double period = Double.parseDouble(sa.getAttrib("period"));
						// Exact double comparison: the attributes "0.3" and "1.0" parse to these
						// literals, so a HAZUS selection holding both sets the two flags and
						// clears the error, while one with only 0.3 sets hasShortPeriodSa alone
						// and raises the message below.
						if (period == 0.3) hasShortPeriodSa = true;
						else if (period == 1.0) hasLongPeriodSa = true;
					}
					if (hasShortPeriodSa && hasLongPeriodSa) hazardError = false;
					else {
						hazardErrorMessage = "For the HAZUS damage method you must add a 0.3 sec Sa and a 1.0 Sec Sa Hazard dataset.";
						hazardError = true;
					}
				} else if (damagemethod.equalsIgnoreCase("USGS/NEHRP")) {
					// Same scan as the HAZUS branch, but the short period required is 0.2 instead
					// of 0.3; a 0.3 raster counts for neither flag here.
					for (Dataset tmp : ds) {
						RasterDataset sa = (RasterDataset) tmp;
						double period = Double.parseDouble(sa.getAttrib("period"));
						if (period == 0.2) hasShortPeriodSa = true;
						else if (period == 1.0) hasLongPeriodSa = true;
					}
					if (hasShortPeriodSa && hasLongPeriodSa) hazardError = false;
					else {
						hazardErrorMessage = "For the USGS/NEHRP damage method you must add a 0.2 sec Sa and a 1.0 Sec Sa Hazard dataset.";
						hazardError = true;
					}
				}

			}
		}
		else hazardError = false;

		// Applies the error state found above together with the input group validity
		dialogModified();
	}
		
	/*
	 * When a field is changed, this function will be called.
	 */
	@Override
	protected void dialogModified() 
	{
		// An invalid group only marks the page incomplete and leaves any earlier error message in
		// place.
		if (inputGroup.isValid()) 
		{
			// Uses the hazardError recorded by the last checkCanPageComplete call; nothing here
			// recomputes it.
			if (hazardError) {
				setErrorMessage(hazardErrorMessage);
				setPageComplete(false);
			} else {
				setErrorMessage(null);
				setPageComplete(true);
			}
		} 
		else 
		{
			setPageComplete(false);
		}
		
		checkResultNameValid();
		
    // The NullPointerException is swallowed, so a call made while the page has no wizard or
    // container yet does nothing beyond the state set above.
    try
    {
      getWizard().getContainer().updateButtons();
    }
    catch(NullPointerException e)
    {
    }
	}

	@Override
	protected void init() 
	{
		setDescription("Set the parameters...");
		setTitle("Building Damage");
	}
	
	/**
	 * Casts whatever is resolved for the "buildings" key from buildingViewer to FeatureDataset.
	 */
	public FeatureDataset getSelectedBuildingDataset() {
		return (FeatureDataset)getResolvedDatasetFromComboViewer(buildingViewer, "buildings");
	}
	
	public FragilityDataset getSelectedFragilityDataset() 
	{
		IStructuredSelection selection = (IStructuredSelection) fragilityViewer.getSelection();
		Object element = selection.getFirstElement();
		
		// An empty selection gives a null first element, which fails instanceof, so both that case
		// and any non-fragility element return null.
		if (element instanceof FragilityDataset) {
			return (FragilityDataset) element;
		} else {
			return null;
		}
	}
}
