/*
 * Opens a view for a selected text-files dataset. selectionChanged first disables the action, then
 * records the dataset and enables the action only when the first selected element is a
 * TextFilesDataset. run shows one view per dataset and passes the dataset in; if the view can't be
 * created, it logs the error and shows an error dialog.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.datasets.TextFilesDataset;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.views.TextFilesDatasetView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ShowTextFilesDatasetView extends MultiTypeAction {

    private final Logger logger = Logger.getLogger(getClass());

    private TextFilesDataset dataset;

    @Override
    public void run(IAction action) {
        try {
            // The dataset's hash code is the secondary id, so each dataset gets its own view.
            TextFilesDatasetView view = (TextFilesDatasetView) this.getWindow()
            .getActivePage().showView(
                    TextFilesDatasetView.ID,
                    Integer.toString(dataset.hashCode()),
                    IWorkbenchPage.VIEW_ACTIVATE);
            view.setTextFilesDataset(dataset);
        } catch (PartInitException e) {
            logger.error("error showing TextFilesDataset view", e);
            ErrorMessage.showSimpleErrorDlg(getShell(), "Could not show text file data", "See error log for more detail");
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        Object obj = getStructuredFirstSelection(selection);

        // first assume action not available
        action.setEnabled(false);
        // A selection that doesn't match leaves the action disabled but keeps the dataset recorded
        // earlier.
        if (obj instanceof TextFilesDataset) {
            this.dataset = (TextFilesDataset) obj;
            action.setEnabled(true);

        }
    }



}
