package ncsa.maeviz.lifeline.ui.wizards.watertankdamage;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilityDatasetProperties;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A wizard page used to gather input information for water tank damage
 * analyses.
 */
public class ParametersPage extends BaseParametersPage {
    /**
     * Created with the page so it can be passed in when the fragility combo is built, before
     * fragilityViewer is assigned.
     */
    private ModifyListener fragilityListener = new FragilitySelectionListener();

    private ComboViewer invViewer;

    private ComboViewer hazardViewer;

    private ComboViewer fragilityViewer;

    private ComboViewer fragilityMappingViewer;

    /**
     * Constructs the parameters page.
     *
     * @param plugin    the UI plugin.
     * @param name      the name of this page.
     * @param scenario  the current scenario
     */
    public ParametersPage(final AbstractUIPlugin plugin, final String name,
            final Scenario scenario) {
        super(plugin, name, scenario);
    }

    /**
     * Constructs the parameters page.
     *
     * @param plugin    the UI plugin.
     * @param scenario  the current scenario
     */
    public ParametersPage(final AbstractUIPlugin plugin,
            final Scenario scenario) {
        super(plugin, scenario);
    }

    /**
     * Creates dialog controls for this page.
     *
     * @param parent   the parent composite, the container.
     */
    @Override
    public void createControl(final Composite parent) {
        Composite container = EclipseUtils.createFormishContainer(parent);
    	
        invViewer = createFilteredDatasetCombo(container, 
                Messages.getString("ParametersPage.inventory"), null, 
                "lifelineWaterTankInventory", 0);
        
        // Either raster type is accepted as the hazard input.
        String[] hazardTypes = {"hazardRaster", "deterministicHazardRaster"};
        hazardViewer = createFilteredDatasetCombo(container, 
                Messages.getString("ParametersPage.hazard"), null,
                hazardTypes, 0);
        fragilityViewer = createRepositoryFilteredDatasetCombo(container, 
                Messages.getString("ParametersPage.fragility"), 
                fragilityListener, "waterTankFragilities", 0, false);
        // create combo for mapping datasets
        fragilityMappingViewer = createRepositoryFilteredDatasetCombo(container, 
                Messages.getString("ParametersPage.mapping"), 
                null, "waterTankFragilityMapping", 0, false);

        // create other parameters
        //This control will be populated with fragility types
        //when the fragility dataset is selected
        String[] emptyList = {};
        // Starts with no items; FragilitySelectionListener fills it with the Type values of the
        // chosen fragility dataset.
        registerItemCombo(container, "fragType", 
                Messages.getString("ParametersPage.fragilityType"), emptyList);
        registerHistoryCombo(container, "resultName",
                Messages.getString("ParametersPage.resultName"));
        
        setControl(container); 
        // Runs only after every combo is registered and the container is set as this page's
        // control.
        updateCombos();
    }

    @Override
    protected void dialogModified() {
        super.dialogModified();
    }

    /**
        Grab user selected parameters from the widgets and construct
        parameter objects that can be saved inside an analysis recipe.
    */
    @Override
    protected void createParameters() {

        // These names are the keys stored in the recipe, so they must not change independently of
        // the analysis that reads them.
        DatasetParameter invP = createDatasetParameter(invViewer, "inventory");
        DatasetParameter hazP = createDatasetParameter(hazardViewer, "hazard");
        DatasetParameter fraP = createDatasetParameter(fragilityViewer, "fragilities");
        DatasetParameter mapP = createDatasetParameter(fragilityMappingViewer, "fragilityMap");
        
        AttributeParameter fragTypeP = new AttributeParameter(getValue("fragType"));
        fragTypeP.setName("fragType");
        
        AttributeParameter resultNameP = new AttributeParameter(getValue("resultName"));
        resultNameP.setName("resultName");

        // A new list replaces any earlier one, so calling this again does not add duplicate
        // parameters.
        parameters = new LinkedList<>();
        parameters.add(invP);
        parameters.add(hazP);
        parameters.add(fraP);
        parameters.add(mapP);
        parameters.add(fragTypeP);
        parameters.add(resultNameP);
    }

    /**
     * Gets the selected inventory dataset.
     *
     * @return the selected inventory dataset.
     */
    public FeatureDataset getSelectedInvDataset() {
        // Throws ClassCastException if the resolved dataset is not a FeatureDataset.
        return (FeatureDataset) getResolvedDatasetFromComboViewer(invViewer, "inventory");
    }

    /**
     * Gets the selected fragility dataset.
     *
     * @return the selected fragility dataset.
     */
    public FragilityDataset getSelectedFragilityDataset() {
        IStructuredSelection selection = 
            ((IStructuredSelection)fragilityViewer.getSelection());
        Object selected = selection.getFirstElement();
        // Returns null when nothing is selected or the selection is neither a FragilityDataset nor
        // the properties of one in a repository.
        if (selected instanceof FragilityDataset) {
            return (FragilityDataset)selected;
        }
        if (selected instanceof FragilityDatasetProperties) {
            return (FragilityDataset) getResolvedDatasetFromComboViewer(fragilityViewer, "fragilities");
        }
        return null;
    }

    @Override
    protected void init() {
        setDescription(Messages.getString("ParametersPage.desc"));
        setTitle(Messages.getString("ParametersPage.title"));
    }

    /**
     * Called when the user selects a fragility dataset.  This is used to
     * populate the fragility type drop-down combo.
     */
    private class FragilitySelectionListener implements ModifyListener {

        public void modifyText(ModifyEvent event) {
            // fragilityViewer is assigned only after its combo is created, so a modify event fired
            // during creation finds it null.
            if (fragilityViewer == null) {
                return;
            }

            // get the selected fragility dataset and an array of its
            // fragility type values
            FragilityDataset dataset = getSelectedFragilityDataset();
            if (dataset == null) {
                // With no usable selection the type combo keeps its earlier items.
                return;
            }
            String[] values = dataset.getPropertyValues("Type");

            // recreate the items in the combo control
            Combo typeCombo = (Combo)getControl("fragType");
            // Clears the old items so types from a previously chosen dataset do not remain.
            typeCombo.removeAll();
            for (String value : values) {
                typeCombo.add(value);
            }

            // select the first item of the combo
            if (values.length > 0) {
                typeCombo.setText(values[0]);
            }
        }
    }
}
