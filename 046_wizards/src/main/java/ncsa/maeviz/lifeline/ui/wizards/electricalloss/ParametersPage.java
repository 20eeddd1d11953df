/*
 * Collects the inventory, hazard, fragility dataset and result name for the electrical loss
 * analysis, and keeps the sibling "fragilities" page in step with the user's choices. Modify
 * listeners on the inventory and fragility combos push each new selection to
 * SelectFragilitiesPage, which rebuilds its per-class combos. createParameters then gathers the
 * three dataset parameters, the class-to-fragility map read back from that page, and the result
 * name. The "fragilities" page must already be in the wizard when the listeners or
 * createParameters run, because both cast its lookup result directly.
 */
package ncsa.maeviz.lifeline.ui.wizards.electricalloss;

import java.util.LinkedList;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.StringMapParameter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilityDatasetProperties;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage
{
	// Listeners
	private ModifyListener invListener = new InventorySelectionListener();
    /**
     * Field initializers run before the constructor body, so both listeners exist by the time
     * createControl attaches them to the combos.
     */
    private ModifyListener fragilityListener = new FragilitySelectionListener();
	
	// Controls
    private ComboViewer invViewer;
    private ComboViewer hazardViewer;
    private ComboViewer fragilityViewer;

    public ParametersPage(AbstractUIPlugin plugin, String name, Scenario scenario) {
        super(plugin, name, scenario);
    }

    public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }
    
	public void createControl(Composite parent) 
	{
		Composite container = EclipseUtils.createFormishContainer(parent);
		
		// The inventory combo is limited to "lifelineElecInventory" datasets, and its listener
		// passes each change on to the fragilities page.
		invViewer = createFilteredDatasetCombo(
			container, 
			Messages.getString("ParametersPage.elecInventory"),
			invListener,
            "lifelineElecInventory",
			0);
		
	    // The hazard combo has no listener, so a hazard choice is read only when createParameters
	    // runs.
	    String[] hazardTypes = {"hazardRaster", "deterministicHazardRaster"};
		hazardViewer = createFilteredDatasetCombo(
				container, 
				Messages.getString("ParametersPage.hazard"),
				null,
				hazardTypes,
				0);
	     
        // Its listener forwards the chosen fragility dataset to the fragilities page, where it
        // fills the per-class combos.
        fragilityViewer = createRepositoryFilteredDatasetCombo(
                container, 
                Messages.getString("ParametersPage.fragility"),
                fragilityListener,
                "electricFragilities",
                0,
                false);
		
		// The value entered here is read back with getValue("resultName") in createParameters.
		registerHistoryCombo(
			container, 
			"resultName",
			Messages.getString("ParametersPage.resultName"));
		
		setControl(container);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#dialogChanged()
	 */
	@Override
	protected void dialogModified() {
		super.dialogModified();
	}
	
	protected void createParameters() {
	    DatasetParameter invParameter = createDatasetParameter(invViewer, "inventory");
	    DatasetParameter hazardParameter = createDatasetParameter(hazardViewer, "hazard");
        DatasetParameter fragilityParameter = createDatasetParameter(fragilityViewer, "fragilities");
        
        // Reads the class-to-set-ID map at the moment parameters are built, so it reflects
        // whatever the class combos on that page show at that time.
        Map fragilityMap = ((SelectFragilitiesPage) getWizard().getPage("fragilities")).getFragilitySetMap();
        StringMapParameter fragilityMapParameter = new StringMapParameter(fragilityMap);
        fragilityMapParameter.setName("fragilityMap");

        AttributeParameter resultNameParameter = new AttributeParameter(
                getValue("resultName"));
        resultNameParameter.setName("resultName");
		
		// Replaces any earlier list, so repeated calls don't pile up entries. The order is
		// inventory, hazard, fragilities, fragilityMap, resultName.
		parameters = new LinkedList<>();
		parameters.add(invParameter);
		parameters.add(hazardParameter);
		parameters.add(fragilityParameter);
		parameters.add(fragilityMapParameter);
        parameters.add(resultNameParameter);
	}

	public FeatureDataset getSelectedInvDataset() {
	    return (FeatureDataset) getResolvedDatasetFromComboViewer(invViewer, "inventory");
	}
	
	/**
	 * Combo entries may be loaded datasets or only their properties. A FragilityDataset is
	 * returned as is, properties are resolved through the base helper, and anything else gives
	 * null, including an empty selection, whose first element is null.
	 */
	public FragilityDataset getSelectedFragilityDataset() {
		
		Object obj = ((IStructuredSelection)this.fragilityViewer.getSelection()).getFirstElement();
		
		if (obj instanceof FragilityDataset)
		{
			return (FragilityDataset) obj;
		}
		else if (obj instanceof FragilityDatasetProperties)
		{
			return (FragilityDataset) getResolvedDatasetFromComboViewer(this.fragilityViewer,"fragilities");
		}
		
		return null; 		
	}
		
	   
	protected void init() {
        setDescription(Messages.getString("ParametersPage.description"));
        setTitle(Messages.getString("ParametersPage.title"));        
    }

	/**
	 * Lets the fragilities page rebuild one combo for each component class of the newly chosen
	 * inventory.
	 */
	private class InventorySelectionListener implements ModifyListener
	{
        public void modifyText(ModifyEvent e)
		{
			// Prevent NPE on widget modifications
			if (invViewer == null)
				return;

			FeatureDataset dataset = getSelectedInvDataset();
            SelectFragilitiesPage page = (SelectFragilitiesPage) getWizard().getPage("fragilities");
            // The instanceof check also rules out null, so a cleared or unresolved selection
            // leaves the fragilities page's dataset unchanged.
            if (dataset instanceof FeatureDataset) {
                page.setDataset(dataset);
            }
		}
	}
    
    private class FragilitySelectionListener implements ModifyListener
    {
        public void modifyText(ModifyEvent e)
        {
            // Prevent RuntimeException on widget modifications
            if (fragilityViewer == null)
                return;

			// Unlike the inventory listener, this one passes null on as well, so clearing the
			// choice makes the fragilities page rebuild with no class combos.
			FragilityDataset dataset = getSelectedFragilityDataset();			
            SelectFragilitiesPage page = (SelectFragilitiesPage) getWizard().getPage("fragilities");
            page.setFragilityDataset(dataset);
		}
	}
}
