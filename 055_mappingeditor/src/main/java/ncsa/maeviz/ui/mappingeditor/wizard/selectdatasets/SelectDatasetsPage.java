/*
 * Wizard page where the user picks a fragility dataset, a fragility mapping dataset and an
 * inventory dataset. Each row has a caption, a label with the chosen dataset's friendly name, and
 * a search button that opens a dataset search wizard for one format. A chosen dataset is loaded
 * through the registry and stored in the field matching that format. The page counts as complete
 * only when a fragility dataset is set; the other two may stay null. The owning wizard reads the
 * choices through the getters.
 */
package ncsa.maeviz.ui.mappingeditor.wizard.selectdatasets;

import ncsa.analysis.ui.wizards.searchfordataset.SearchForDatasetWizard;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.types.DatasetId;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.ui.mappingeditor.Activator;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SelectDatasetsPage extends WizardPage {

    private final Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * Format strings passed to the search wizard; the same value selects which field receives the
     * loaded dataset.
     */
    private static final String FRAGILITY = "fragility";
    private static final String MAPPING = "mapping";
    private static final String INVENTORY = "shapefile";
    
    FeatureDataset inventory;
    MappingDataset mapping;
    FragilityDataset fragility;

    private Label mappingLabel;

    private Label inventoryLabel;

    private Label fragilityLabel;
    
    protected SelectDatasetsPage(String pageName) {
        super(pageName);
        this.setTitle(Messages.getString("SelectDatasetsPage.selectDatasets")); //$NON-NLS-1$
        this.setMessage(Messages.getString("SelectDatasetsPage.instructions")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        // Three columns per row: caption, current selection, search button.
        Composite composite = EclipseUtils.createFormishContainer(parent, 3, false, SWT.NONE);
        
        // Inputs
        EclipseUtils.createLabel(composite, Messages.getString("SelectDatasetsPage.fragilityDataset"), SWT.NONE, 1); //$NON-NLS-1$
        fragilityLabel = EclipseUtils.createLabel(composite, Messages.getString("SelectDatasetsPage.noneSelected"), SWT.NONE, 1); //$NON-NLS-1$
        createSearchButton(composite, FRAGILITY);
        
        // Mapping
        EclipseUtils.createLabel(composite, Messages.getString("SelectDatasetsPage.fragilityMappingDataset"), SWT.NONE, 1); //$NON-NLS-1$
        mappingLabel = EclipseUtils.createLabel(composite, Messages.getString("SelectDatasetsPage.noneSelectedCreateNew"), SWT.NONE, 1); //$NON-NLS-1$
        createSearchButton(composite, MAPPING);
        
        // Inventory
        EclipseUtils.createLabel(composite, Messages.getString("SelectDatasetsPage.inventoryDataset"), SWT.NONE, 1); //$NON-NLS-1$
        inventoryLabel = EclipseUtils.createLabel(composite, Messages.getString("SelectDatasetsPage.noneSelectedOptional"), SWT.NONE, 1); //$NON-NLS-1$
        createSearchButton(composite, INVENTORY);
        
        // False on first display unless a fragility dataset was set before the controls were
        // created.
        setPageComplete(fragility != null);
        
        setControl(composite);
    }

    /**
     * Each button captures its own format, so one listener body serves all three rows.
     */
    private void createSearchButton(final Composite composite, final String format) {
        Button searchButton = new Button(composite, SWT.PUSH);
        searchButton.setImage(Activator.getDefault().getImageRegistry().get(Activator.KEY_SEARCH));
        searchButton.setToolTipText(Messages.getString("SelectDatasetsPage.searchForDataset")); //$NON-NLS-1$
        searchButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                SearchForDatasetWizard search = new SearchForDatasetWizard(format, new String[0], null);
                // Instantiates the wizard container with the wizard and opens it
                WizardDialog dialog = new WizardDialog(getWizard().getContainer().getShell(), search);
                int result = dialog.open();
                // Cancelling leaves the current selection and page completeness unchanged.
                if (result == Window.CANCEL) {
                    return;
                }
                
                DatasetId selectedDataset = (DatasetId) search.getSelectedItem();
                try {
                    // Only the branch matching format runs; it stores the dataset, shows its
                    // friendly name, and re-lays out the composite so the longer label fits.
                    Dataset loaded = RegistryHelper.loadDataset(selectedDataset);
                    if (INVENTORY.equals(format)) {
                        inventory  = (FeatureDataset) loaded;
                        inventoryLabel.setText(loaded.getFriendlyName());
                        composite.layout();
                    }
                    if (MAPPING.equals(format)) {
                        mapping  = (MappingDataset) loaded;
                        mappingLabel.setText(loaded.getFriendlyName());
                        composite.layout();
                    }
                    if (FRAGILITY.equals(format)) {
                        fragility = (FragilityDataset) loaded;
                        fragilityLabel.setText(loaded.getFriendlyName());
                        composite.layout();
                    }
                } catch (DatasetCreationException e1) {
                    // A load failure is only logged; the field and label keep their previous
                    // values.
                    logger.error("Failed", e1); //$NON-NLS-1$
                }
                // Rechecked after every search, so completeness depends only on a fragility
                // dataset being set.
                setPageComplete(fragility != null);
            }
        });
    }

    public FeatureDataset getInventoryDataset() {
        return inventory;
    }
    
    public FragilityDataset getFragilityDataset() {
        return fragility;
    }
    
    public MappingDataset getMappingDataset() {
        return mapping;
    }
}
