/*
 * Workbench selection listener that forwards relevant selections to a RendererView. A map layer
 * becomes the view's selection layer, while SelectedFeatures and SelectedDatasetItems are handed
 * to setSelectedFeatures. Only the first element of a selection is examined, and any other kind of
 * selection is ignored.
 */
package ncsa.gis.ui.listeners;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.types.SelectedFeatures;
import ncsa.gis.ui.views.RendererView;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 * An implementation of ISelectionListener that examines selection events and
 * watches for relevant changes. This listener will track changes on
 * map layers, SelectedFeatures and SelectedDatasetItems objects for the
 * RendererView.
 */
public class RendererSelectionListener implements ISelectionListener
{
    final private Logger logger = Logger
            .getLogger(this.getClass());
    /**
     * The view that receives every forwarded selection; it is fixed at construction.
     */
    private final RendererView view;

    public RendererSelectionListener(RendererView view)
    {
        super();
        this.view = view;
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        IStructuredSelection structSelection = (IStructuredSelection) selection;
        // Empty selections and null first elements are dropped without clearing anything, so the
        // view keeps its previous layer and features.
        if (structSelection.isEmpty())
            return;

        Object firstElement = structSelection.getFirstElement();

        if (firstElement == null)
            return;

        // Dispatch order matters only for objects implementing more than one of these types: the
        // first matching branch wins.
        if (firstElement instanceof GISMapLayer)
        {
            handleLayerSelection(structSelection);
        }
        else if (firstElement instanceof SelectedFeatures)
        {
            handleFeatureSelection(structSelection);
        }
        else if (firstElement instanceof SelectedDatasetItems)
        {
            handleDatasetSelection(structSelection);
        }
    }

    private void handleDatasetSelection(IStructuredSelection structSelection)
    {
        view.setSelectedFeatures((SelectedDatasetItems) structSelection 
                .getFirstElement ());
    }

    private void handleFeatureSelection(IStructuredSelection structSelection)
    {
        if (structSelection.isEmpty())
        {
            return;
        }

        view.setSelectedFeatures((SelectedFeatures) structSelection
                .getFirstElement());
    }

    private void handleLayerSelection(IStructuredSelection structSelection)
    {

        Object selObj = structSelection.getFirstElement();

        if (selObj instanceof GISMapLayer)
        {
            GISMapLayer layer = (GISMapLayer) selObj;
            // Only the layer changes here; a layer selection leaves the view's selected features
            // untouched.
            this.view.setSelectionLayer(layer);
        }
    }

}
