/*
 * Page that asks for a boundary dataset and a feature dataset and reports them as parameters
 * PARAM_BOUNDARY and PARAM_INPUT, in that order. All labels and the page title come from the
 * Messages bundle. createControl builds both combos through the base page, and getParameters in
 * the base page calls createParameters to read their selections. dialogModified is empty, so only
 * the base page's modify listener checks the combos.
 */
package ncsa.gis.analysis.ui.wizards.featureintersection;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage {
    private final Logger logger = Logger.getLogger(this.getClass());
    
    private ComboViewer boundaryDataset;
    private ComboViewer datasetViewer;

    public ParametersPage(AbstractUIPlugin plugin, String name, Scenario scenario) {
        super( plugin, name, scenario );
    }

    public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super( plugin, scenario );
    }

    @Override
    public void createControl(Composite parent) {
        Composite c = EclipseUtils.createFormishContainer(parent);
        
        // The boundary must be a polygon dataset, while the feature dataset may be any non-raster
        // type.
        boundaryDataset = createFilteredDatasetCombo(c, Messages.getString("ParametersPage.boundary"), null, DatasetUtils.POLYGONS, 1 );
        datasetViewer = createFilteredDatasetCombo(c, Messages.getString("ParametersPage.featureDataset"), null, DatasetUtils.NON_RASTER, 1 );

        setControl(c);
    }
    
    protected void createParameters() {
        // An empty selection gives a null parameter, which is still added to the list.
        DatasetParameter boundary = createDatasetParameter( boundaryDataset, "PARAM_BOUNDARY" );
        DatasetParameter input = createDatasetParameter( datasetViewer, "PARAM_INPUT" );
        parameters = new LinkedList<>();
        parameters.add( boundary );
        parameters.add( input );
    }
    
    /**
     * Runs from the base constructor, before this class's fields are initialized.
     */
    protected void init() {
        setDescription( Messages.getString("ParametersPage.page.description") );
        setTitle( Messages.getString("ParametersPage.page.title") );
    }

    protected void dialogModified() {
        
    }

}
