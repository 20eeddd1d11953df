package ncsa.gis.ui.wizards.createfilter;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.UIPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.opengis.filter.Filter;

public class CreateFilterWizard extends Wizard
{
    private final Logger logger = Logger.getLogger(getClass());

    protected GisFilterPage inputPage;

    private final GISMapLayer layer;

    public CreateFilterWizard(GISMapLayer layer)
    {
        this.layer = layer;
    }

    public void addPages()
    {
        inputPage = new GisFilterPage(UIPlugin.getDefault(), layer, layer.getRegularFilter());
        addPage(inputPage);
    }

    public void performHelp()
    {
        // Help is delegated to whichever page is currently showing.
        getContainer().getCurrentPage().performHelp();
    }

    public boolean performFinish()
    {
        // getFilter returns null for empty text, and that null is then stored as the layer's
        // filter. Unparsable text leaves the page open with its error and the filter unchanged.
        inputPage.saveSettings();
        Filter filter = inputPage.getFilter();
        if (inputPage.getErrorMessage() != null)
            return false;
        layer.setRegularFilter(filter);
        // Removing the layer and re-adding it at the same index keeps the layer order unchanged.
        // The filter is set first, so the re-added layer carries it.
        int index = layer.getScenario().getMapContext().indexOf(layer);
        layer.getScenario().getMapContext().removeLayer(index);
        layer.getScenario().getMapContext().addLayer(index, layer);
        return true;
    }

    public String getHelpContextId()
    {
        return GisFilterPage.HELP_CONTEXT;
    }
}
