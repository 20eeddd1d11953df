/*
 * Builds the building damage parameter page from declarative input fields and checks that the
 * selected hazards suit the selected damage method. createFields configures one field per analysis
 * input, binds each to the scenario, filters dataset fields to matching type ids, and registers
 * them all in inputGroup under their keys. A change of damage method runs checkCanPageComplete,
 * which reads the "period" attribute of each selected hazard and records the outcome in
 * hazardError and hazardErrorMessage. dialogModified then combines that flag with the input
 * group's own validity to set the page's error message and completeness. The page also acts as the
 * sub-wizard creator for its retrofit button.
 */
package ncsa.maeviz.ui.wizards.buildingdamage;

import ncsa.eclipse.core.fields.WizardBasedObjectCreator;
import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.MultiSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.StringValuePopulator;
import ncsa.gis.analysis.ui.fields.SubwizardButtonParameterInputField;
import ncsa.gis.analysis.ui.subwizard.AnalysisSubWizard;
import ncsa.gis.analysis.ui.subwizard.ISubWizardCreator;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.DatasetArrayParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.BuildingRetrofitTask;
import ncsa.maeviz.ui.wizards.buildingretrofit.BuildingRetrofitSubWizard;
import ncsa.maeviz.ui.wizards.hazardselection.SelectHazardWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewParametersPageBldgDmg extends NewBaseParametersPage implements ISubWizardCreator {

	private final Logger logger = Logger.getLogger(getClass());
	
	private ComboViewer buildingViewer;
	private ComboViewer fragilityViewer;

	/**
	 * Identifier the page reports for context help; ParametersPage uses the same value.
	 */
	private final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.building_damage";
	
	private static final String KEY_SUBWIZARD = "subwizard";
	/**
	 * Kept as a field because checkCanPageComplete reads the current hazard selection from it
	 * whenever the damage method changes.
	 */
	private MultiSelectionAnalysisParameterInputField hazardField;
	/**
	 * Written by checkCanPageComplete and read by dialogModified; hazardErrorMessage is shown only
	 * while this flag is true.
	 */
	private boolean hazardError = false;
	private String hazardErrorMessage = null;
	
	public NewParametersPageBldgDmg(AbstractUIPlugin plugin, String pageName,
			Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	public NewParametersPageBldgDmg(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}

	public String getHelpContextId()
	{
		return HELP_CONTEXT_ID;
	}

	protected void createFields() 
	{
		ManualInputAnalysisParameterInputField nameInputParm = 
			new ManualInputAnalysisParameterInputField(false);
		nameInputParm.setKey("resultName");
		nameInputParm.setLabel(Messages.getString("NewParametersPage.resultName"));
		
		SingleSelectionAnalysisParameterInputField buildingDatasetParm = 
			new SingleSelectionAnalysisParameterInputField(false);
		buildingDatasetParm.setKey("buildings");
		buildingDatasetParm.setLabel(Messages.getString("NewParametersPage.buildingsLabel"));
		// The same type ids feed setTypes and the populator's filter, so the combo lists only
		// datasets typed building or buildingv4.
		String[] buildingTypes = new String[]{ "building", "buildingv4" };
		buildingDatasetParm.setTypes(buildingTypes);
		buildingDatasetParm.setInput(scenario);
		buildingDatasetParm.setParameterPopulator(new FilteredDatasetPopulator(new TypeIdFilter(
				buildingTypes)));
		
		SingleSelectionAnalysisParameterInputField fragiliteDatasetParm = 
			new SingleSelectionAnalysisParameterInputField(false);
		fragiliteDatasetParm.setKey("fragilities");
		fragiliteDatasetParm.setLabel(Messages.getString("NewParametersPage.fragilitiesLabel"));
		String[] fragilityTypes = new String[] { "buildingFragilities" };
		fragiliteDatasetParm.setTypes(fragilityTypes);
		fragiliteDatasetParm.setInput(scenario);
		fragiliteDatasetParm.setParameterPopulator(new FilteredDatasetPopulator(
				new TypeIdFilter(fragilityTypes)));
		
		SingleSelectionAnalysisParameterInputField damageRatioDatasetParm = 
			new SingleSelectionAnalysisParameterInputField(false);
		damageRatioDatasetParm.setKey("damageratio");
		damageRatioDatasetParm.setLabel(Messages.getString("NewParametersPage.damageRatiosLabel"));
		String[] damageRatioTypes = new String[] { "buildingDamageRatio" };
		damageRatioDatasetParm.setTypes(damageRatioTypes);
		damageRatioDatasetParm.setInput(scenario);
		damageRatioDatasetParm.setParameterPopulator(new FilteredDatasetPopulator(
				new TypeIdFilter(damageRatioTypes)));

		SingleSelectionAnalysisParameterInputField fragilityMappingDatasetParm = 
			new SingleSelectionAnalysisParameterInputField(false);
		fragilityMappingDatasetParm.setKey("fragility-mapping");
		fragilityMappingDatasetParm.setLabel(Messages.getString("NewParametersPage.fragilityMappingLabel"));
		String[] fragilityMappingTypes = new String[] { "buildingFragilityMapping" };
		fragilityMappingDatasetParm.setTypes(fragilityMappingTypes);
		fragilityMappingDatasetParm.setInput(scenario);
		fragilityMappingDatasetParm.setParameterPopulator(new FilteredDatasetPopulator(
				new TypeIdFilter(fragilityMappingTypes)));
		
		String[] liqTypes = new String[] {"buildingLiquefaction"};
		SingleSelectionAnalysisParameterInputField liquefactionDatasetParm = 
			new SingleSelectionAnalysisParameterInputField(true);
		liquefactionDatasetParm.setKey("liquefaction");
		liquefactionDatasetParm.setLabel(Messages.getString("NewParametersPage.liquefactionLabel"));
		liquefactionDatasetParm.setTypes(liqTypes);
		liquefactionDatasetParm.setInput(scenario);
		liquefactionDatasetParm.setParameterPopulator(new FilteredDatasetPopulator(
				new TypeIdFilter(liqTypes)));
		
		SingleSelectionAnalysisParameterInputField damagemethodParm = 
			new SingleSelectionAnalysisParameterInputField(false);
		damagemethodParm.setKey("damagemethod");
		damagemethodParm.setLabel("Damage Method");
		// This field has no dataset types: its choices are the plain strings in
		// BuildingRetrofitTask.damageMethods, listed by a StringValuePopulator, and
		// checkCanPageComplete matches them case-insensitively against Default, HAZUS and
		// USGS/NEHRP.
		damagemethodParm.setTypes(null);
		damagemethodParm.setInput(BuildingRetrofitTask.damageMethods);
		damagemethodParm.setParameterPopulator(new StringValuePopulator());
		// Every change of damage method re-runs the period check against the hazards currently
		// selected in hazardField.
		damagemethodParm.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Combo dMethodCombo = (Combo) e.getSource();
				// The value comes from the item at the selection index, so the check sees a listed
				// method name rather than free text.
				final String dMethod = dMethodCombo.getItem(dMethodCombo.getSelectionIndex());
				checkCanPageComplete(dMethod);
			}
		});
		// Hazards may be several datasets, and extra ones can be created through a
		// SelectHazardWizard opened on its own Shell. The choice is limited to the two hazard
		// raster type ids set below.
		hazardField = new MultiSelectionAnalysisParameterInputField(
				Messages.getString("NewParametersPage.hazardLabel"),
				true,
				new WizardBasedObjectCreator(new Shell(),
						new SelectHazardWizard(scenario))
		);
		hazardField.setKey("hazard");
		hazardField.setScenario(scenario);
		hazardField.setTypes(new String[] { "hazardRaster", "deterministicHazardRaster" });
		
		// This page is both the sub-wizard creator and the parameters page for the button, so
		// createSubWizard below supplies its sub-wizard.
		SubwizardButtonParameterInputField subwizardbuttonParm = 
			new SubwizardButtonParameterInputField(true);
		subwizardbuttonParm.setScenario(scenario);
		subwizardbuttonParm.setSubWizardCreator(this);
		subwizardbuttonParm.setParametersPage(this);

		// Each field is registered under the key it was given with setKey, e.g. "hazard" for
		// hazardField.
		inputGroup.addInputField("resultName", nameInputParm);
		inputGroup.addInputField("buildings", buildingDatasetParm);
		inputGroup.addInputField("fragilities", fragiliteDatasetParm);
		inputGroup.addInputField("damageratio", damageRatioDatasetParm);
		inputGroup.addInputField("fragility-mapping", fragilityMappingDatasetParm);
		inputGroup.addInputField("liquefaction", liquefactionDatasetParm);
		inputGroup.addInputField("damagemethod", damagemethodParm);
		inputGroup.addInputField("hazard", hazardField);
		inputGroup.addInputField(KEY_SUBWIZARD, subwizardbuttonParm);
	}

	/**
	 * Checks that the selected hazard datasets provide the spectral periods
	 * required by the chosen damage method.
	 * @param damageMethod
	 */
	private void checkCanPageComplete(String damageMethod) {
		// Assumes the hazard field's parameter is a DatasetArrayParameter whose actual value is a
		// Dataset array, one entry per selected hazard.
		DatasetArrayParameter datasetArrayParameter = 
			(DatasetArrayParameter) hazardField.getAnalysisParameter();
		// Only HAZUS and USGS/NEHRP impose period rules. With a null hazard array or any other
		// method name, hazardError is left as it was.
		if (!damageMethod.equalsIgnoreCase("Default"))
		{
			Dataset[] datasets = (Dataset[]) datasetArrayParameter.getActualValue();
			if (datasets != null)
			{
				// HAZUS needs spectral acceleration hazards at both 0.3 s and 1.0 s: periods {0.3,
				// 1.0} clear the error, while {0.3, 0.3} or {1.0} set it.
				if(damageMethod.equalsIgnoreCase("HAZUS"))
				{
					boolean sa03 = false;
					boolean sa10 = false;
					for(Dataset d : datasets)
					{
						// Each hazard needs a numeric "period" attribute; a missing or non-numeric
						// value reads as NaN and matches no required period.
						Double period = readPeriod(d);
						// Equality is exact on the parsed value: "0.30" parses to the same double
						// as 0.3 and matches, but "0.29" does not. The else-if lets one dataset
						// count toward only one period.
						if(period == 0.3)
							sa03 = true;
						else if (period == 1.0)
							sa10 = true;
					}
					if(sa10 && sa03)
						hazardError = false;
					else
					{
						hazardError = true;
						hazardErrorMessage = 
							"For the HAZUS damage method you must add a 0.3" +
							" sec Sa and a 1.0 Sec Sa Hazard dataset.";
					}
				}
				else if (damageMethod.equalsIgnoreCase("USGS/NEHRP"))
				{
					// USGS/NEHRP follows the same pattern with 0.2 s in place of 0.3 s, so {0.2,
					// 1.0} passes and {0.3, 1.0} fails.
					boolean sa02 = false;
					boolean sa10 = false;
					for(Dataset d : datasets)
					{
						Double period = readPeriod(d);
						if(period == 0.2)
							sa02 = true;
						else if (period == 1.0)
							sa10 = true;
					}
					if(sa10 && sa02)
						hazardError = false;
					else
					{
						hazardError = true;
						hazardErrorMessage = 
							"For the USGS/NEHRP damage method you must add a 0.2" +
							" sec Sa and a 1.0 Sec Sa Hazard dataset.";
					}
				}
				
			}
		}
		else 
		{
			// Default needs no particular periods, so any earlier period error is cleared.
			hazardError = false;
		}
		// dialogModified runs after hazardError is updated above, so it applies this check's result.
		dialogModified();
	}

	/**
	 * Treats each hazard as a RasterDataset, matching the raster type ids the hazard field
	 * accepts. Returns the "period" attribute as a double, or NaN when the attribute is absent or
	 * cannot be parsed.
	 */
	private static double readPeriod(Dataset d) {
		String value = ((RasterDataset) d).getAttrib("period");
		if (value == null)
			return Double.NaN;
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException ex) {
			return Double.NaN;
		}
	}

	
	/**
	 * Decides completeness in order. An invalid input group leaves the page incomplete without
	 * touching the error message; otherwise a pending hazard error shows its message, and with no
	 * error the message is cleared and the page completes.
	 */
	@Override
	protected void dialogModified()
	{
		if (inputGroup.isValid()) {
			if (hazardError) {
				setErrorMessage(hazardErrorMessage);
				setPageComplete(false);
			} else {
				setErrorMessage(null);
				setPageComplete(true);
			}
		}
		else {
			setPageComplete(false);
		}

		checkResultNameValid();
		// Update the buttons to reflect the completeness of the page
		try {
			// Before the page sits in a wizard dialog, getWizard() or its container can be null.
			// The NullPointerException is swallowed so such early calls just skip the button
			// refresh.
			getWizard().getContainer().updateButtons();
		} catch (NullPointerException ex) {
		}
	}
	
	@Override
	public void createControl(Composite parent)
	{
		super.createControl(parent);
	}

	/**
	 * Title and description come from the messages bundle, so a missing key shows up as !key!
	 * text.
	 */
	protected void init() 
	{
		setDescription(Messages.getString("NewParametersPage.dlgDescription"));
		setTitle(Messages.getString("NewParametersPage.dlgTitle"));
		
	}

	public FeatureDataset getSelectedBuildingDataset()
	{
		return (FeatureDataset) getResolvedDatasetFromComboViewer(buildingViewer, "buildings");
	}
	
	public FragilityDataset getSelectedFragilityDataset()
	{
		IStructuredSelection selection;
		Object selectionObj;
		selection = (IStructuredSelection) fragilityViewer.getSelection();
		selectionObj = selection.getFirstElement();
		
		if (! (selectionObj instanceof FragilityDataset))
			return null;
		return (FragilityDataset) selectionObj;
	}
	
	
	/*****************************************
	 * Methods in support of ISubWizardCreator
	 ****************************************/

	/**
	 * Create a BuildingRetrofitSubWizard
	 */
	public AnalysisSubWizard createSubWizard() {
		// Builds a fresh BuildingRetrofitSubWizard on each call; no instance is kept.
		return new BuildingRetrofitSubWizard();
	}
	
	
	private class BuildingSelectionListener implements ModifyListener
	{
		public void modifyText(ModifyEvent e) {
			if (buildingViewer == null) return;
			IStructuredSelection selection;
			Object selectionObj;
			selection = (IStructuredSelection) buildingViewer.getSelection();
			
			selectionObj = selection.getFirstElement();
			if (!(selectionObj instanceof String)) {
				Dataset dataset = (Dataset) selectionObj;
				IWizardPage page = getWizard().getPage("fragilities");
				if (page == null) return;
				SelectFragilitiesPage sfpage = (SelectFragilitiesPage) page;
				sfpage.setDataset( (FeatureDataset) dataset );
			}
		}
	}
	
	private class FragilitySelectionListener implements ModifyListener
	{
		public void modifyText(ModifyEvent e) {
			if (fragilityViewer == null) return;
			IStructuredSelection selection;
			Object selectionObj;
			selection = (IStructuredSelection) fragilityViewer.getSelection();
			selectionObj = selection.getFirstElement();
			if (!(selectionObj instanceof String)) {
				FragilityDataset dataset = (FragilityDataset) selectionObj;
				IWizardPage page = getWizard().getPage("fragilities");
				if (page == null) return;
				SelectFragilitiesPage sfpage = (SelectFragilitiesPage) page;
				sfpage.setFragilityDataset(dataset);
			}
				
		}	
	}

}
