/*
 * Collects the inputs for the bridge damage analysis: result name, bridge, hazard, fragility,
 * fragility mapping and damage ratio datasets, and a liquefaction flag. createControl builds the
 * combos, and createParameters turns the current selections into an ordered list in the inherited
 * parameters field. A retrofit button opens a BridgeRetrofitCostWizard given this page; its result
 * is kept and returned by getRetrofitParameters. When no retrofit has been applied, an empty key
 * map is returned instead. baseDialogModified enables that button only while a bridge dataset is
 * listed.
 */
package ncsa.maeviz.ui.wizards.bridgedamage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.StringMapParameter;
import ncsa.gis.ui.providers.FilteredDatasetContentProvider;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.ui.wizards.bridgeretrofit.BridgeRetrofitCostWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class contains user interfaces and call back functions for
 * Parameters in Wizard Pages such that the users can select bridge
 * dataset, hazard raster and fragility datasets
 */
public class ParametersPageBridgeDmg extends BaseParametersPage
{
	/**
	 * createParameters and getSelectedFragilityMappingDataset both use this key, so the parameter
	 * and its lookup stay in step.
	 */
	private static final String KEY_FRAGILITY_MAPPING = "fragility-mapping";

	private final Logger logger = Logger.getLogger(getClass());

	private ModifyListener bridgesListener = new BridgesSelectionListener();
	private ModifyListener fragilityListener = new FragilitySelectionListener();

	private ComboViewer bridgesViewer;
	private ComboViewer hazardViewer;
	private ComboViewer fragilityViewer;
	private ComboViewer bridgeDamageRatioViewer;

	private Button liquefactionCheckbox;

	private Button retrofitButton;

	private ComboViewer fragilityMappingViewer;

	/**
	 * Stays null until the retrofit dialog finishes without being cancelled; while null,
	 * getRetrofitParameters builds defaults.
	 */
	private List<AnalysisParameter> retrofitParameters = null;
	
	protected static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.bridge_damage";

	public ParametersPageBridgeDmg(AbstractUIPlugin uiPlugin, String pageName,
			Scenario scenario)
	{
		super(uiPlugin, pageName, scenario);
	}

	@Override
	public String getHelpContextId()
	{
		return HELP_CONTEXT_ID;
	}

	public ParametersPageBridgeDmg(AbstractUIPlugin uiPlugin, Scenario scenario)
	{
		super(uiPlugin, scenario);
	}

	/**
	 * After a completed retrofit dialog this returns the stored list; otherwise each call builds a
	 * new default list.
	 */
	public List<AnalysisParameter> getRetrofitParameters()
	{
		if (this.retrofitParameters == null)
		{
			return getDefaultRetrofits();
		}
		else
		{
			return retrofitParameters;
		}
	}

	/**
	 * The default is one StringMapParameter named "bridgefragilitykeymap" holding an empty map, so
	 * that parameter is present even when no retrofit was chosen.
	 */
	private List<AnalysisParameter> getDefaultRetrofits()
	{
		List<AnalysisParameter> params = new LinkedList<AnalysisParameter>();
		StringMapParameter mapParam = new StringMapParameter();
		Map<String, String> theMap = new HashMap<String, String>();

		mapParam.setActualValue(theMap);
		mapParam.setName("bridgefragilitykeymap");
		params.add(mapParam);

		return params;
	}

	@Override
	public void createControl(Composite parent)
	{
		Composite container = EclipseUtils.createFormishContainer(parent);
		enableHelp(container);

		// The history combo is registered under "resultName", the key createParameters reads back
		// through getValue.
		this.registerHistoryCombo(container, "resultName", Messages
				.getString("ParametersPage.ResultNameLabel"));

		// Select a bridge dataset
		bridgesViewer = createFilteredDatasetCombo(container, Messages
				.getString("ParametersPage.BridgeSelectionLabel"),
				bridgesListener, "bridge",
				0);

		// Hazard dataset combo box
		String[] types = new String[] {"hazardRaster", "deterministicHazardRaster"};
		// The hazard combo accepts datasets of either of the two raster types.
		hazardViewer = createFilteredDatasetCombo(container, Messages
				.getString("ParametersPage.HazardSelectionLabel"), null,
				types, 0);

		// select fragility dataset combo box
		fragilityViewer = createRepositoryFilteredDatasetCombo(container,
				Messages.getString("ParametersPage.FragilitySelectionLabel"),
				fragilityListener, "bridgeFragilities", 0, false);

		// select fragility mapping combo box
		fragilityMappingViewer = createRepositoryFilteredDatasetCombo(
				container, Messages
						.getString("ParametersPage.FragilityMappingLabel"),
				null, "bridgeFragilityMapping", 0, false);

		// select damage ratio combo box
		bridgeDamageRatioViewer = createRepositoryFilteredDatasetCombo(
				container, Messages
						.getString("ParametersPage.ExpectedValueLabel"), null,
				"bridgeDamageRatio", 0,
				false);

		liquefactionCheckbox = EclipseUtils.createFillingButton(container,
				Messages
						.getString("ParametersPage.IncludeLiquefactionLabel"),
				SWT.CHECK, 2, null);
		// Starts unchecked, so createParameters sends "No" unless the user ticks the box.
		liquefactionCheckbox.setSelection(false);

		// Pressing this button runs MyRetrofitButtonListener, which opens the retrofit wizard.
		retrofitButton = EclipseUtils.createButton(container, Messages
				.getString("ParametersPageBridgeDmg.applyRetrofits"), SWT.PUSH,
				1, new MyRetrofitButtonListener());
		
		EclipseUtils.createLabel(container, "", SWT.NONE, 1);//spacer
		
		this.setControl(container);
	}

	/*
	 * Adds additional logic to enable/disable the retrofit button.
	 */
	@Override
	protected void baseDialogModified()
	{
		// The base checks run first; only the retrofit button state is added here.
		super.baseDialogModified();

		// The button is created after the combos, so this check skips any call made before it
		// exists.
		if (retrofitButton != null)
		{
			// The button is enabled only when the bridge combo shows something other than the
			// provider's "no datasets found" text.
			if (bridgesViewer != null && 
				!bridgesViewer.getCombo().getText().equals(FilteredDatasetContentProvider.NO_DATASETS_FOUND))
			{
				retrofitButton.setEnabled(true);
			}
			else
			{
				retrofitButton.setEnabled(false);
			}
		}
	}

	/**
	 * Opens the retrofit cost wizard in a modal dialog, handing it the scenario and this page as
	 * its base page.
	 */
	private class MyRetrofitButtonListener implements SelectionListener
	{

		public void widgetDefaultSelected(SelectionEvent e)
		{
		}

		public void widgetSelected(SelectionEvent e)
		{
			BridgeRetrofitCostWizard retrofitWizard = new BridgeRetrofitCostWizard();
			retrofitWizard.setScenario(scenario);
			retrofitWizard.setBridgeBasePage(ParametersPageBridgeDmg.this);
			WizardDialog dlg = new WizardDialog(getWizard().getContainer()
					.getShell(), retrofitWizard);

			// open blocks until the dialog closes and returns how it was closed.
			int status = dlg.open();

			// On cancel the earlier retrofit parameters and the button label are left as they
			// were.
			if (status == WizardDialog.CANCEL)
			{
				return;
			}

			// After finishing, the wizard's parameters replace any earlier ones, and the button is
			// relabelled for changing them.
			retrofitParameters = retrofitWizard.getRetrofitParameters();
			retrofitButton.setText(Messages
					.getString("ParametersPageBridgeDmg.changeRetrofits"));
		}

	}

	/**
	 * Builds seven parameters in fixed order: bridges, hazard, fragilities, damageratio, fragility
	 * mapping, resultName and UseLiquefaction.
	 */
	@Override
	protected void createParameters()
	{
		DatasetParameter bridges = createDatasetParameter(this.bridgesViewer, "bridges");
		DatasetParameter hazard = createDatasetParameter(this.hazardViewer, "hazard");
		DatasetParameter fragilities = createDatasetParameter(
				this.fragilityViewer, "fragilities");
		DatasetParameter damageratio = createDatasetParameter(
				this.bridgeDamageRatioViewer, "damageratio");

		// The flag is passed as the string "Yes" or "No", not as a boolean.
		String useLiquefaction = "No";

		if (liquefactionCheckbox.getSelection())
		{
			useLiquefaction = "Yes";
		}

		AttributeParameter resultName = new AttributeParameter(
				this.getValue("resultName"));
		resultName.setName("resultName");
		AttributeParameter liq = new AttributeParameter(useLiquefaction);
		liq.setName("UseLiquefaction");
		DatasetParameter fragmap = createDatasetParameter(this.fragilityMappingViewer, KEY_FRAGILITY_MAPPING);

		// A new list is built on each call, so repeated calls replace the earlier parameters
		// instead of adding to them.
		parameters = new LinkedList<AnalysisParameter>();

		parameters.add(bridges);
		parameters.add(hazard);
		parameters.add(fragilities);
		parameters.add(damageratio);
		parameters.add(fragmap);
		parameters.add(resultName);
		parameters.add(liq);
	}

	public FeatureDataset getSelectedBridgeDataset()
	{
		// The base helper resolves the combo selection under the "bridges" key, and the result is
		// cast to a feature dataset.
		return (FeatureDataset)this.getResolvedDatasetFromComboViewer(this.bridgesViewer, "bridges");
	}

	public MappingDataset getSelectedFragilityMappingDataset()
	{
		return (MappingDataset)this.getResolvedDatasetFromComboViewer(
				this.fragilityMappingViewer, KEY_FRAGILITY_MAPPING);
	}

	public FragilityDataset getSelectedFragilityDataset()
	{
		FragilityDataset lastDataset = null;
		// An empty selection has a null first element and fails this test, so null is returned, as
		// for any non-fragility entry.
		if (!(((IStructuredSelection) fragilityViewer.getSelection())
				.getFirstElement() instanceof FragilityDataset))
		{
			return lastDataset;
		}
		lastDataset = (FragilityDataset) (((IStructuredSelection) fragilityViewer
				.getSelection()).getFirstElement());
		return lastDataset;
	}

	/**
	 * Description of Page
	 */
	protected void init()
	{
		// Page description and title come from the bundle; a missing key shows as "!key!".
		setDescription(Messages.getString("ParametersPage.PageDescription"));
		setTitle(Messages.getString("ParametersPage.PageTitle"));
	}

	/**
	 * Its handler only returns when the viewer is unset and takes no other action.
	 */
	private class BridgesSelectionListener implements ModifyListener
	{
		public void modifyText(ModifyEvent e)
		{
			if (bridgesViewer == null)
			{
				return;
			}

		}

	}

	/**
	 * Like the bridge listener, this returns early and does nothing else.
	 */
	private class FragilitySelectionListener implements ModifyListener
	{

		public void modifyText(ModifyEvent e)
		{
			if (fragilityViewer == null)
			{
				return;
			}
		}
	}

}
