/*
 * Opens a dataset info view either for a directly selected Dataset or for the dataset of the
 * inherited layer. When the first selected element is a Dataset, selectionChanged records it and
 * enables the action; otherwise it clears the record and passes the selection on to the inherited
 * handling. run goes through wrappedRun, which prefers the recorded dataset and falls back to the
 * layer's dataset.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.Dataset;
import ncsa.gis.ui.views.DatasetInfoView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Display info about the dataset that is currently selected in the
 * view.
 * 
 */
public class ShowDatasetInfo extends LayerAction {

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Set only when the first selected element is a Dataset; wrappedRun uses it in preference to
     * the layer.
     */
    Dataset dataset;

    @Override
    public void run(IAction action) {
        wrappedRun(action);
    }
    
    @Override
    protected void wrappedRun(IAction action) {
        IWorkbenchWindow window = getWindow();
        // use the selected Dataset, otherwise the layer's Dataset
        Dataset ds = dataset;
        if(ds == null && layer != null) {
            ds = layer.getDataset();
        }

        try {
            DatasetInfoView view = null;
            // The secondary id is the dataset's hash code, so each dataset gets its own view
            // instance and showing the same dataset again activates the existing one. Any
            // exception here is logged and printed rather than thrown.
            IViewPart part = window.getActivePage().showView(
                    DatasetInfoView.ID,
                    Integer.toString(ds.hashCode()),
                    IWorkbenchPage.VIEW_ACTIVATE);
            if (part instanceof DatasetInfoView) {
                view = (DatasetInfoView) part;
            }
            view.setDataset(ds);
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }

    }

    @Override
    protected void wrappedSelectionChanged(IAction action,
            IStructuredSelection sel) {
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection.isEmpty()) {
            dataset = null;
            super.selectionChanged(action, selection);
        }
        Object obj = ((IStructuredSelection) selection).getFirstElement();
        // A Dataset enables the action directly; anything else clears the dataset and goes to the
        // inherited selection handling.
        if (obj instanceof Dataset) {
            dataset = (Dataset) obj;
            action.setEnabled(true);
        } else {
            dataset = null;
            super.selectionChanged(action, selection);
        }

    }

}
