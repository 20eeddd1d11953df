/*
 * First page of the aggregate-to-polygon wizard, asking for an optional result name, a required
 * polygon dataset and a required non-raster dataset. When the dataset choice changes, a listener
 * remembers the chosen FeatureDataset and passes its numeric attribute names to the
 * field-selection page. That page later reads the remembered dataset back through
 * getSelectedDataset.
 */
package ncsa.gis.analysis.ui.wizards.aggregatetopolygon;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.analysis.ui.utils.ParameterPageUtils;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.AttributeType;

public class NewParametersPage extends NewBaseParametersPage {
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Last FeatureDataset picked in the dataset field; null until a dataset is selected.
     */
    private FeatureDataset selectedDataset;

    public NewParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
        super(plugin, pageName, scenario);
    }

    public NewParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }

    /**
     * Always returns the page registered under FIELD_SELECTION_PAGE, whatever is entered here; the
     * listener below casts that page to NewFieldSelectionPage.
     */
    @Override
    public IWizardPage getNextPage() {
        //get the next page
        return getWizard().getPage(AggregateToPolygonWizard.FIELD_SELECTION_PAGE);
    }

    protected void createFields() {
        // Only the result name is optional. The polygon and dataset selections are created as
        // required.
        inputGroup.addInputField("resultName",
                ParameterPageUtils.createManualInput(true, 
                "resultName",
                Messages.getString("NewParametersPage.friendly.resultName"), null, null));

        // Choices are limited to the DatasetUtils.POLYGONS types, and this field gets no listener.
        inputGroup.addInputField("polygon",
                ParameterPageUtils.createSingleSelection(false, 
                "polygon", 
                Messages.getString("NewParametersPage.polygon"), 
                DatasetUtils.POLYGONS, scenario, null, null));
        
        // Only this field carries a listener, so only a change of dataset refreshes the next
        // page's fields.
        inputGroup.addInputField("dataset", 
                ParameterPageUtils.createSingleSelection(false, 
                "dataset", 
                Messages.getString("NewParametersPage.dataset"), 
                DatasetUtils.NON_RASTER, scenario, null, 
                new DatasetListener()));
    }

    protected void init() {
        setDescription(Messages.getString("NewParametersPage.page.description"));
        setTitle(Messages.getString("NewParametersPage.page.title"));
    }

    public FeatureDataset getSelectedDataset() {
        return selectedDataset;
    }

    private class DatasetListener implements ISelectionChangedListener {
        public DatasetListener() {}

        public void selectionChanged(SelectionChangedEvent event) {
            IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
            // Empty selections leave the stored dataset and the next page untouched.
            if (structuredSelection.isEmpty()) {
                return;
            }

            //If we got a String, this is some text the user typed. We won't use it
            if(structuredSelection.getFirstElement() instanceof String) {
                return;
            }

            // Any other element is taken to be a FeatureDataset.
            selectedDataset = ((FeatureDataset) structuredSelection.getFirstElement());

            AttributeType[] types = selectedDataset.getFeatureSource().getSchema().getAttributeTypes();
            List<String> fields = new LinkedList<String>();

            for(int i = 0; i < types.length; i++){
                Class type = types[i].getType();

                // Exact class comparison means only these five boxed numeric types qualify; for
                // example, a schema of geometry, NAME (String) and POP (Integer) yields [POP].
                if(type.equals(Integer.class) || type.equals(Long.class) ||
                    type.equals(Double.class) || type.equals(Short.class) || type.equals(Float.class)){

                    fields.add(types[i].getName());
                }
            }

            ((NewFieldSelectionPage)getNextPage()).setFields(fields);
        }
        
    }
}
