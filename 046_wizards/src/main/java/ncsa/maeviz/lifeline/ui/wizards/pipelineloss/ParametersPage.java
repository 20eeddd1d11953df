/*
 * Builds the first page of the pipeline loss wizard: three dataset combos (an inventory, a hazard
 * raster and a fragility dataset from the repository) and a remembered result-name field. Changes
 * in the inventory and fragility combos are pushed at once to the wizard page registered as
 * "fragilities", so that page rebuilds its per-component choices while the user edits here. When
 * parameters are built, this page reads that page's map of component class to fragility set and
 * lists it with the three datasets and the result name. The code casts the page found under
 * "fragilities" and uses it directly, so a SelectFragilitiesPage must be registered under that
 * name before a listener fires or createParameters runs.
 */
package ncsa.maeviz.lifeline.ui.wizards.pipelineloss;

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

public class ParametersPage extends BaseParametersPage {
    
    /**
     * Assigned in createControl; each listener checks its viewer for null because the listener is
     * handed to its combo before the returned viewer is stored here.
     */
    private ComboViewer invViewer;
    private ComboViewer hazardViewer;
    private ComboViewer fragilityViewer;
    
    /**
     * Created with the page so they exist when createControl passes them to the combos.
     */
    private ModifyListener invListener = new InventorySelectionListener(); 
    private ModifyListener fragilityListener = new FragilitySelectionListener();
        
    public ParametersPage(AbstractUIPlugin uiPlugin, String arg0, Scenario scenario) {
        super(uiPlugin, arg0, scenario);
    }
    public ParametersPage(AbstractUIPlugin uiPlugin, Scenario scenario) {
        super(uiPlugin, scenario);
    }
    
    public void createControl(Composite parent) {
        Composite container = EclipseUtils.createFormishContainer(parent);
        
        // Inventory choices are filtered by the single type name given, and each change is
        // forwarded to the fragilities page.
        invViewer = createFilteredDatasetCombo(
                container, 
                Messages.getString("ParametersPage.inventory"), // label //$NON-NLS-1$
                invListener, 
                "lifelineElecInventory", 0); //$NON-NLS-1$

        // A hazard may be either of these raster types.
        String[] hazFilters = new String[] {
            "hazardRaster","deterministicHazardRaster" //$NON-NLS-1$ //$NON-NLS-2$
            };
        
        // No listener, because the hazard choice does not affect the fragilities page.
        hazardViewer = createFilteredDatasetCombo(            
                container, 
                Messages.getString("ParametersPage.hazard"), // label //$NON-NLS-1$
                null,
                hazFilters, 0 ); 

        // Fragility datasets come from the repository listing, so a selection may be only a
        // properties object until it is resolved; see getSelectedFragilityDataset.
        fragilityViewer = createRepositoryFilteredDatasetCombo(
                container, 
                Messages.getString("ParametersPage.fragility"), // label //$NON-NLS-1$
                fragilityListener, 
                "electricFragilities", 0, false); //$NON-NLS-1$

        // The entry is kept under the key "resultName", which createParameters reads back through
        // getValue.
        registerHistoryCombo(
                container, 
                "resultName", //$NON-NLS-1$
                Messages.getString("ParametersPage.resultName")); //$NON-NLS-1$
        setControl(container);
    }
    
    protected void dialogModified() {
        super.dialogModified();
    }

    
    
    /**
     * The names given here (inventory, hazard, fragilities, fragilityMap, resultName) are the keys
     * the analysis receives, and each call replaces any earlier list.
     */
    protected void createParameters() {
        DatasetParameter inv = createDatasetParameter(invViewer, "inventory"); //$NON-NLS-1$
    	
        DatasetParameter hazard = createDatasetParameter(hazardViewer, "hazard"); //$NON-NLS-1$
        
        DatasetParameter fragility = createDatasetParameter(fragilityViewer, "fragilities");
        
        
        // The map is read from the second page at this moment; getFragilitySetMap builds a new map
        // on each call.
        SelectFragilitiesPage sfp = (SelectFragilitiesPage)this.getWizard().getPage("fragilities");
        Map<String, String> map = sfp.getFragilitySetMap();
        
        StringMapParameter smp = new StringMapParameter(map);
        smp.setName("fragilityMap");
        
        
        AttributeParameter resultName = new AttributeParameter(getValue("resultName")); //$NON-NLS-1$
        resultName.setName("resultName"); //$NON-NLS-1$
        
        parameters = new LinkedList<>();
        parameters.add(inv);
        parameters.add(hazard);
        parameters.add(fragility);
        parameters.add(smp);
        parameters.add(resultName);
    }
    
	
    /**
     * Get the selected inventory dataset.
     *  
     * @return The selected FeatureDataset
     */
    public FeatureDataset getSelectedInvDataset() {
    	return (FeatureDataset) getResolvedDatasetFromComboViewer(invViewer, "inventory"); //$NON-NLS-1$
    }
    
    
    /**
     * Get the fragility dataset selected in the viewer.
     *  
     * @return The selected FragilityDataset or null if not found
     */
    public FragilityDataset getSelectedFragilityDataset() {
    	
    	// Returns null when nothing is selected or when the first element is neither a
    	// FragilityDataset nor the properties of one in a repository.
    	IStructuredSelection ss = ((IStructuredSelection)fragilityViewer.getSelection());
    	FragilityDataset fd = null;
    	
        Object o = ss.getFirstElement();

        if (o instanceof FragilityDataset ) {
        	fd = (FragilityDataset)o;
        }
        else if (o instanceof FragilityDatasetProperties) {
        	// A repository entry holds only the dataset's properties, so the base helper resolves
        	// it to a dataset under the name "fragilities".
        	fd = (FragilityDataset) getResolvedDatasetFromComboViewer(fragilityViewer, "fragilities");
        }
        
        return fd;
    }
    
    
    protected void init() {
        setDescription(Messages.getString("ParametersPage.desc")); //$NON-NLS-1$
        setTitle(Messages.getString("ParametersPage.title")); //$NON-NLS-1$ 
    }
    

    
    private class InventorySelectionListener implements ModifyListener {
        public void modifyText(ModifyEvent e) {
            // Skips events that arrive before createControl has stored the viewer.
            if (invViewer == null)
                return;
            
            FeatureDataset newDataset = getSelectedInvDataset();
            SelectFragilitiesPage sfp = (SelectFragilitiesPage)getWizard().getPage("fragilities");
            // The instanceof test also rejects null, so the fragilities page keeps its previous
            // inventory when nothing resolves.
            if (newDataset instanceof FeatureDataset)
                sfp.setDataset(newDataset);
        }
    }
    

    private class FragilitySelectionListener implements ModifyListener {
        public void modifyText(ModifyEvent e) 
        {
            if (fragilityViewer == null) return;
            FragilityDataset fds = getSelectedFragilityDataset();
            
            SelectFragilitiesPage sfp = (SelectFragilitiesPage)getWizard().getPage("fragilities");
            // Unlike the inventory listener, this one also forwards a null dataset, so the other
            // page rebuilds without any per-component combos.
            sfp.setFragilityDataset(fds);
        }
    }
}
