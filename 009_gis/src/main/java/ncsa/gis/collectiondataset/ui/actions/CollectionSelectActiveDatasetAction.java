/*
 * Opens the collection dataset details view for a collection dataset picked in the workbench.
 * selectionChanged reads the first selected element, swaps a map layer for its dataset, and
 * enables the action only when the result is a collection dataset, storing it. run then shows the
 * details view with the dataset's data id key as the secondary id, so each dataset gets its own
 * view instance, and hands the dataset to that view.
 */
package ncsa.gis.collectiondataset.ui.actions;

import ncsa.gis.collectiondataset.ui.views.CollectionDatasetDetailsView;
import ncsa.gis.datasets.CollectionDataset;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.util.ErrorMessage;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class CollectionSelectActiveDatasetAction extends MultiTypeAction {
    /**
     * Written only by selectionChanged and read by run; stays null until a collection dataset has
     * been selected.
     */
    CollectionDataset dataset = null;

    private final Logger logger = Logger.getLogger(getClass());

    @Override
    public void run(IAction action) {
        if (dataset != null) {

            try {
                // VIEW_ACTIVATE reuses a view already open under the same secondary id and brings
                // it to the front, so setDataset is still needed to bind and redraw a reused view.
                CollectionDatasetDetailsView dv = (CollectionDatasetDetailsView) getWindow()
                    .getActivePage()
                    .showView("ncsa.gis.collectiondataset.ui.views.CollectionDatasetDetailsView",
                              dataset.getDataId().getKey(), IWorkbenchPage.VIEW_ACTIVATE);
                // force view to show data
                dv.setDataset(dataset);
            } catch (PartInitException ex) {
                logger.error("Could not show collectionPropertiesView", ex);

                ErrorMessage.showSimpleErrorDlg(getView(),
                                                "Could not show collection dataset properties view",
                                                "View could not be opened");
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        Object obj = structuredSelection.getFirstElement();
        // Disabled first so any selection that does not resolve to a collection dataset leaves the
        // action off.
        action.setEnabled(false);

        // A map layer stands for its dataset, so selecting the layer works like selecting the
        // dataset itself.
        if (obj instanceof GISMapLayer)
            obj = ((GISMapLayer) obj).getDataset();

        if (obj instanceof CollectionDataset) {
            dataset = (CollectionDataset) obj;
            action.setEnabled(true);
            return;
        }
    }
}
