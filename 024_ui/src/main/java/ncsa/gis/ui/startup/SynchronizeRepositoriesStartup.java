package ncsa.gis.ui.startup;

import ncsa.gis.managers.TaskManager;
import ncsa.gis.ui.tasks.SyncRepositoriesTask;

import org.eclipse.ui.IStartup;

/**
 * On startup, throws a {@link SyncRepositoriesTask} to pop up a dialog
 * if the repository service has updated repositories
 *
 */
public class SynchronizeRepositoriesStartup implements IStartup {

	/**
	 * Constructor
	 */
	public SynchronizeRepositoriesStartup() {}
	
	@Override
	public void earlyStartup() {
		SyncRepositoriesTask task = new SyncRepositoriesTask();
		// An automatic check returns early when the local timestamp is newer, and shows no dialog
		// when nothing changed.
		task.setIsAutomaticCheck(true);
		
		TaskManager.getInstance().launchJobHidden(task, Messages.getString("SynchronizeRepositoriesStartup.checkingForNewRepos"));
	}

}
