/*
 * Opens the report selection view in the active workbench page, bringing it forward if it is
 * already open; a failure to create the view is logged as an error rather than shown to the user.
 * Selection changes have no effect on this action.
 */
package ncsa.gis.reports.ui.actions;

import ncsa.gis.reports.ui.views.SelectReportView;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action to show the report view
 */
public class ShowReportView extends MultiTypeAction {
    /** Log4j Logger */
    private final Logger logger = Logger.getLogger(getClass());

    /** {@inheritDoc} */
    public void run(IAction action) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            page.showView(SelectReportView.ID);
        } catch (PartInitException exp) {
            logger.error("Failed to open Report View", exp);
        }
    }

    /** {@inheritDoc} */
    public void selectionChanged(IAction action, ISelection selection) {
        // Nothing
    }
}
