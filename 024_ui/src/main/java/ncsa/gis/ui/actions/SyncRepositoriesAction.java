/*
 * Hands a new repository synchronization task to the task manager with a localized label. The
 * selection is ignored, so selectionChanged never changes the action's enabled state.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.managers.TaskManager;
import ncsa.gis.ui.tasks.SyncRepositoriesTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Synchronize dataset repository action
 * 
 *
 */
public class SyncRepositoriesAction extends MultiTypeAction {

    @Override
    public void run(IAction action) {
        SyncRepositoriesTask job = new SyncRepositoriesTask();
        TaskManager.getInstance().launchJobFrom(job, Messages.getString("SyncRepositoriesAction.syncingRepos") //$NON-NLS-1$
        );
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
       
    }

}
