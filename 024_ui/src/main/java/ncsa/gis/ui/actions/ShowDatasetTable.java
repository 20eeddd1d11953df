/*
 * Opens a table view for the Dataset selected in the scenarios view. selectionChanged keeps the
 * first selected element only if it is a Dataset that TableView.supportsDataset accepts, and it
 * enables the action to match. run then shows one TableView per dataset and passes the dataset to
 * it.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.Dataset;
import ncsa.gis.ui.views.ScenariosView;
import ncsa.gis.ui.views.TableView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ShowDatasetTable implements IViewActionDelegate {

    private final Logger logger = Logger.getLogger(getClass());

    protected Dataset dataset;
    protected ScenariosView view;


    public void init(IViewPart view) {
        this.view = (ScenariosView)view;
        
    }

    public void run(IAction action) {
        // Returns at once when no supported dataset is selected.
        if (dataset == null) {
            return;
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        try {
            TableView view = null;
            // Using the dataset's hash code as the secondary id gives each dataset its own table
            // view, and asking again for the same dataset activates that view. Exceptions are
            // logged and printed, not thrown.
            IViewPart part = window.getActivePage().showView(
                    TableView.ID,
                    Integer.toString(dataset.hashCode()),
                    IWorkbenchPage.VIEW_ACTIVATE);
            if (part instanceof TableView) {
                view = (TableView) part;
            }
            view.setDataset(dataset);
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (selection.isEmpty()) {
            dataset = null;
            action.setEnabled(false);
            return;
        }
        Object obj = ((IStructuredSelection) selection).getFirstElement();
        // Only the first element counts, and it must pass TableView.supportsDataset, so datasets
        // the table can't show leave the action disabled.
        if (obj instanceof Dataset && TableView.supportsDataset((Dataset) obj)) {
            dataset = (Dataset) obj;
            action.setEnabled(true);
            return;
        } else {
            dataset = null;
            action.setEnabled(false);
        }
    }

}
