/*
 * Page that asks for two polygon datasets to intersect and reports them as parameters named
 * "dataset1" and "dataset2". createControl builds two combos through the base page, and
 * getParameters in the base page calls createParameters to read their current selections. No extra
 * validation is added here, because dialogModified is empty; the base page's modify listener still
 * checks each combo on every text change.
 */
package ncsa.gis.analysis.ui.wizards.featureintersect;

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
    
    private ComboViewer datasetViewer1;
    private ComboViewer datasetViewer2;
    
    public ParametersPage(AbstractUIPlugin plugin, String name, Scenario scenario) {
        super( plugin, name, scenario );
    }

    public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super( plugin, scenario );
    }

    @Override
    public void createControl(Composite parent) {
        Composite c = EclipseUtils.createFormishContainer(parent);
        
        // Both combos pass inputOrOutput 1, so the base page adds only the search button and no
        // button for running an analysis first.
        datasetViewer1 = createFilteredDatasetCombo(c, "First dataset", null, DatasetUtils.POLYGONS, 1 );
        datasetViewer2 = createFilteredDatasetCombo(c, "Second dataset", null, DatasetUtils.POLYGONS, 1 );

        setControl(c);
    }
    
    /**
     * A combo with no usable selection makes createDatasetParameter return null, so the list can
     * then hold null entries.
     */
    protected void createParameters() {
        DatasetParameter dataset1 = createDatasetParameter( datasetViewer1, "dataset1" );
        DatasetParameter dataset2 = createDatasetParameter( datasetViewer2, "dataset2" );
        parameters = new LinkedList<>();
        parameters.add( dataset1 );
        parameters.add( dataset2 );
    }
    
    /**
     * Called from the base constructor, before this class's fields are set, so it must touch only
     * page properties such as title and description.
     */
    protected void init() {
        setDescription("Intersect two polygons");
        setTitle("Intersection");
    }

    protected void dialogModified() {
        
    }

}
