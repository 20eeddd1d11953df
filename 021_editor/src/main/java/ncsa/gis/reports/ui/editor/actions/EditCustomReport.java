package ncsa.gis.reports.ui.editor.actions;

import ncsa.gis.reports.ui.editor.views.CustomReportEditorView;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action to edit a Custom Report
 * 
 */
public class EditCustomReport extends MultiTypeAction {
    private final Logger logger = Logger.getLogger(this.getClass());

    /**
     * The constructor.
     */
    public EditCustomReport() {
    }

    /**
     * The action has been activated. The argument of the method represents the
     * 'real' action sitting in the workbench UI.
     * 
     * @see IWorkbenchWindowActionDelegate#run
     */
    @Override
    public void run(IAction action) {

        // Window and page are looked up on every run, so the action needs an active workbench
        // window with an open page at the time it is clicked.
        IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();

        try {

            // Opening by ID alone reuses the single editor view if it is already open and brings
            // it to the front, rather than adding a copy.
            page.showView(CustomReportEditorView.ID);

        } catch (PartInitException e) {
            // A failure is only logged; the user sees no dialog.
            logger.error("Failed to open Custom Report Editor View", e);
        }

    }

    /**
     * Selection in the workbench has been changed. We can change the state of
     * the 'real' action here if we want, but this can only happen after the
     * delegate has been created.
     * 
     * @see IWorkbenchWindowActionDelegate#selectionChanged
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
