/*
 * Saves the custom report editor view this action belongs to: init keeps the view, and run
 * schedules a job that calls the view's doSave.
 */
package ncsa.gis.reports.ui.editor.actions;

import ncsa.gis.reports.ui.editor.views.CustomReportEditorView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Save the custom report currently loaded in the custom report editor.
 * 
 */
public class SaveReport implements IViewActionDelegate {
    private CustomReportEditorView view;

    @Override
    public void init(IViewPart part) {
        this.view = (CustomReportEditorView) part;
    }

    @Override
    public void run(IAction action) {
        // The UIJob runs the save on the display thread after run has returned, passes the job's
        // progress monitor to doSave, and reports OK whatever the save does.
        UIJob job = new UIJob("Saving custom report") {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                view.doSave(monitor);
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
