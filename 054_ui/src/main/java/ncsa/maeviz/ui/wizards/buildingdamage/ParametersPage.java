/*
 * Builds its own combo viewers for each building damage input and assembles the analysis
 * parameters from their selections. createControl has to run first, since it creates every viewer
 * and the fragility key combo that createParameters later reads. createParameters builds the
 * building and hazard DatasetParameters by hand and uses the base class helper for the
 * repository-backed datasets. It then adds the result name and fragility key as attributes, and
 * appends liquefaction only when one is chosen. A change in the building combo pushes the chosen
 * dataset to the wizard's "fragilities" page.
 */
package ncsa.maeviz.ui.wizards.buildingdamage;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.datasets.FragilityDataset;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage
{

	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Created with the page, so it is ready when createControl attaches it to the building combo.
	 */
	private ModifyListener buildingListener = new BuildingSelectionListener();
	
	private ComboViewer buildingViewer;
	private ComboViewer hazardViewer;
	private ComboViewer fragilityViewer;
	private ComboViewer buildingDamageRatioViewer;
	private ComboViewer liquefactionViewer; 
	private Combo fragilityKey;
	
	private static final String PARAM_DAMAGERATIO = "damageratio";
	private static final String PARAM_LIQUEFACTION = "liquefaction";
		
	private ComboViewer fragilityMappingViewer;

	private final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.building_damage";
	
	public String getHelpContextId()
	{
		return HELP_CONTEXT_ID;
	}
	
	public ParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	public ParametersPage(AbstractUIPlugin plugin, Scenario s) {
		super(plugin, s);
	}
	
	

	/**
	 * Create all dataset parameters that will be passed to the task.
	 */
	protected void createParameters() 
	{
		DatasetParameter fragilityDParm = createDatasetParameter(
				fragilityViewer, "fragilities" ); 
		
		// Building and hazard both need a selection when this runs, because their
		// DatasetParameters are built straight from the first selected dataset's data id and type
		// id.
		FeatureDataset buildingDset = (FeatureDataset)
			((IStructuredSelection) buildingViewer.getSelection()).getFirstElement();
		
		RasterDataset hazardDset = (RasterDataset)
			((IStructuredSelection) hazardViewer.getSelection()).getFirstElement();
		
		DatasetParameter buildingDParm = new DatasetParameter(buildingDset, 
				buildingDset.getDataId(), buildingDset.getTypeId() );
		buildingDParm.setName("buildings"); 
		
		DatasetParameter hazardDParm = new DatasetParameter(hazardDset, 
				hazardDset.getDataId(), hazardDset.getTypeId() );
		hazardDParm.setName("hazard");
		
	
		DatasetParameter damageratioDParm = 
			createDatasetParameter(buildingDamageRatioViewer, 
					PARAM_DAMAGERATIO);

		DatasetParameter liquefactionDParm = null;
		
		// Liquefaction is optional: a selection index of -1 means none was chosen, so the
		// parameter stays null and is left out of the list below.
		if ( liquefactionViewer.getCombo().getSelectionIndex() != -1)
			liquefactionDParm = createDatasetParameter(
					liquefactionViewer, PARAM_LIQUEFACTION);

		DatasetParameter fragilityMappingDParm = createDatasetParameter(
				fragilityMappingViewer, "fragility-mapping");
		
		AttributeParameter resultNameParm = new AttributeParameter( 
				getValue("resultName") );
		resultNameParm.setName("resultName");
		
		AttributeParameter fragilityKeyParm = null;
		// A chosen item wins. With no item selected, the code falls back to the combo's text,
		// which createControl presets to "Non-Retrofit Fragility ID Code".
		if(fragilityKey.getSelectionIndex() != -1 )
			fragilityKeyParm = createAttributeParameter(
					fragilityKey.getItem(fragilityKey.getSelectionIndex()), "fragilitykey");		
		else
			fragilityKeyParm = createAttributeParameter(
					fragilityKey.getText(), "fragilitykey");
		
		
		logger.debug ("fragility index: " + fragilityKey.getSelectionIndex());
		
		// Each call replaces the list. The order is buildings, hazard, fragilities, damageratio,
		// fragility-mapping, resultName and fragilitykey, then liquefaction when present.
		parameters = new LinkedList<> ();
		parameters.add( buildingDParm);
		
		parameters.add( hazardDParm);
		parameters.add( fragilityDParm);	
		parameters.add( damageratioDParm );
		
		parameters.add( fragilityMappingDParm );
		parameters.add( resultNameParm );
		parameters.add( fragilityKeyParm );
		
		if ( liquefactionDParm != null)
			parameters.add( liquefactionDParm );
	}

	protected void init() 
	{
		setDescription("Set the parameters...");
		setTitle("Building Damage");
	}
	
	/**
	 * No validation runs on changes; this page does not update its own completeness here.
	 */
	@Override
	protected void dialogModified() 
	{
		
	}

	public void createControl(Composite parent)
	{
		Composite contents = EclipseUtils.createFormishContainer(parent);
		
		String [] typesBuilding = { "building", "buildingv4" };
		buildingViewer = createFilteredDatasetCombo(contents, "Buildings", 
				buildingListener, typesBuilding, 0, false);
		
		String [] typesHazard = { "hazardRaster", "deterministicHazardRaster" };
		hazardViewer = createFilteredDatasetCombo(contents, "Hazard", 
				null, typesHazard, 0, false);

		// Liquefaction is the one combo built with true as its last argument, and createParameters
		// treats an empty selection there as no liquefaction.
		liquefactionViewer = createFilteredDatasetCombo(contents, "Liquefaction: ", 
				null,  "liquefactionRaster", 0, true);
		
		// Fragility, expected value (damage ratio) and fragility mapping use the repository
		// variant of the combo helper; the building, hazard and liquefaction combos use the plain
		// one.
		fragilityViewer = createRepositoryFilteredDatasetCombo(contents, "Fragility", 
				null, "buildingFragilities", 0, false);

		buildingDamageRatioViewer = createRepositoryFilteredDatasetCombo(
				contents, "Expected Value", null, "buildingDamageRatio", 0, false);
		
		
		fragilityMappingViewer = createRepositoryFilteredDatasetCombo(
				contents, "Fragility Mapping", null, 
				"buildingFragilityMapping", 0, false);
		
		
		fragilityKey = EclipseUtils.createItemCombo(
				contents, "Fragility Key: ", 
				new String [] {"Non-Retrofit Fragility ID Code", 
						"Parametric Non-Retrofit Fragility ID Code"},
				"Non-Retrofit Fragility ID Code", null);
		// The text is set as well, so getText returns this default when createParameters finds no
		// selected index.
		fragilityKey.setText("Non-Retrofit Fragility ID Code");
		
		// Registers the result name history combo under "resultName", the key createParameters
		// reads back through getValue.
		registerHistoryCombo(contents, "resultName", "Result Name");
		setControl(contents);

	}
	

	public FeatureDataset getSelectedBuildingDataset()
	{
		return (FeatureDataset) getResolvedDatasetFromComboViewer(buildingViewer, "buildings");
	}
	
	/**
	 * Returns null for an empty selection or for any element that is not a FragilityDataset, such
	 * as a String entry.
	 */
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
	
	/**
	 * Pushes a newly selected building dataset to the wizard's "fragilities" page, which must be a
	 * SelectFragilitiesPage. String entries are ignored, and nothing happens before the viewer
	 * exists or when the wizard has no such page.
	 */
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
