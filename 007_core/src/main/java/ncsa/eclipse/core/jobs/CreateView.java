/*
 * UI job that opens a view in the active workbench window's page and hands it to the configureView
 * hook, which does nothing unless a subclass overrides it. With a secondary id the view is opened
 * as that instance and activated; otherwise only the primary id is used. Any failure is logged and
 * the job still reports OK, so getView stays null if the view could not be shown or the job has
 * not run.
 */
package ncsa.eclipse.core.jobs;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class CreateView extends UIJob {
    
    private final Logger logger = Logger.getLogger(getClass());
    protected final String primaryId;
    protected final String secondaryId;
    protected IViewPart view;

    public CreateView(String primaryId, String secondaryId) {
        super("Creating view");
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
        IWorkbenchWindow window = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        try {
            if ( secondaryId != null ) {
                view = window.getActivePage().showView(primaryId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
            } else {
                view = window.getActivePage().showView(primaryId);
            }
            configureView();
        } catch (Throwable e) {
            logger.error("Failed to create view", e);
        }
        return Status.OK_STATUS;
    }

    public IViewPart getView() {
        return view;
    }

    protected void configureView() {
        
    }

}
