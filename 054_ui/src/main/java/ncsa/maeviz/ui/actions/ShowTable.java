/*
 * Opens the table view for a table dataset chosen in a workbench selection. The workbench calls
 * selectionChanged to record the first selected element's properties and enable the action, and
 * supplies the hosting view through init or setActivePart. run then loads the dataset by its
 * unique id and hands it to the table view. The properties and view fields carry state between
 * these calls, so run does nothing until a matching selection has been seen.
 */
package ncsa.maeviz.ui.actions;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.properties.TableDatasetProperties;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.maeviz.ui.views.TableView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class ShowTable implements IObjectActionDelegate, IViewActionDelegate {

    /**
     * Logger named after the runtime class.
     */
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Properties from the latest selection; null whenever the first selected element is not table
     * dataset properties, which makes run return at once.
     */
    private TableDatasetProperties properties;

    /**
     * Hosting view, used to reach the active workbench page and as the parent of the error dialog.
     */
    private IViewPart view;

    /**
     * Constructor for ShowTable.
     */
    public ShowTable() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        logger.debug("setActivePart");
        // The cast assumes this delegate is only attached to view parts.
        this.view = (IViewPart)targetPart;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        logger.debug("Run");
        
        if (properties == null)
            return;

        try {
            // The cast assumes the registry holds a table dataset under this id.
            TableDataset ds = (TableDataset)RegistryHelper
                    .loadDataset(properties.getDatasetUniqueId());

            logger.debug("row count: " + ds.getTableModel().getRowCount());
            
            // showView opens or brings forward the table view in the active page and returns it.
            TableView tableView = (TableView)this.view.getSite()
                    .getWorkbenchWindow().getActivePage().showView(
                            TableView.ID);
            tableView.setTableDataset(ds);

        } catch (Throwable e) {
            // Any failure in the block, including a failed cast or load, ends here and shows the
            // same project selection message.
            logger.error("Failed", e);
            ErrorMessage.showSimpleErrorDlg(this.view, "No Project Selected",
                    "You must first select a project from the Projects View");
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        logger.debug("selectionChanged");

        // Disabled first, so only the branch that finds table properties turns the action back on.
        action.setEnabled(false);

        if (selection.isEmpty()) {
            properties = null;
            return;
        }

        IStructuredSelection ss = (IStructuredSelection)selection;
        // Only the first selected element is considered; any others are ignored.
        Object obj = ss.getFirstElement();

        if (obj instanceof TableDatasetProperties) {
            properties = (TableDatasetProperties)obj;
            action.setEnabled(true);
        } else {
            properties = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart viewPart) {
        logger.debug("init");
        this.view = viewPart;
    }
}
