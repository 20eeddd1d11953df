/*
 * Single-page wizard that hosts SelectDatasetsPage and, on Finish, copies the page's three dataset
 * choices into its own fields for callers to read through the getters. Until Finish runs, every
 * getter returns null.
 */
package ncsa.maeviz.ui.mappingeditor.wizard.selectdatasets;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.maeviz.datasets.FragilityDataset;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class SelectDatasetsWizard extends Wizard {

    private SelectDatasetsPage selectDatasetsPage;

    private FeatureDataset inventoryDataset;

    private FragilityDataset fragilityDataset;

    private MappingDataset mappingDataset;

    public SelectDatasetsWizard() {
    }

    @Override
    public void addPages() {
        this.selectDatasetsPage = new SelectDatasetsPage("selectDatasets");
        addPage(selectDatasetsPage);
    }

    @Override
    public boolean performFinish() {
        // Finish is enabled only once the page is complete, so the fragility dataset is set here,
        // while inventory and mapping may still be null.
        this.inventoryDataset = selectDatasetsPage.getInventoryDataset();
        this.fragilityDataset = selectDatasetsPage.getFragilityDataset();
        this.mappingDataset = selectDatasetsPage.getMappingDataset();
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    public FeatureDataset getInventoryDataset() {
        return inventoryDataset;
    }

    public FragilityDataset getFragilityDataset() {
        return fragilityDataset;
    }
    
    public MappingDataset getMappingDataset() {
        return mappingDataset;
    }

}
