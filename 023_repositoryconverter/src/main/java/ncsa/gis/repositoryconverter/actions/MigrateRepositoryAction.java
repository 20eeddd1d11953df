/*
 * Lets the user copy a selected local repository to a new location. selectionChanged keeps the
 * first selected element only if it is a LocalRepository, and enables or disables the action to
 * match. run asks for a target path in a save dialog. It then starts a background task that
 * migrates from the repository's "Location" connection parameter to that path.
 */
package ncsa.gis.repositoryconverter.actions;

import ncsa.gis.Repository;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.repositoryconverter.tasks.MigrateRepositoryTask;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class MigrateRepositoryAction extends MultiTypeAction {

	Repository repo = null;

	public void run(IAction action)
	{
		if(repo == null)
		{
			return;
		}

		FileDialog dialog = new FileDialog(getShell(),SWT.SAVE);

		String destination = dialog.open();
		// The dialog returns null when the user cancels, and then no task is started.
		if(destination == null)
		{
			return;
		}

		MigrateRepositoryTask task = new MigrateRepositoryTask();
		task.setSourceRepository((String) repo.getConnectionParameters().get("Location"));
		task.setDestinationLocation(destination);

		TaskManager.getInstance().launchJobFrom(task,"Migrating repository");
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		// The cast assumes that the workbench always sends a structured selection.
		IStructuredSelection sel = (IStructuredSelection) selection;
		Object obj = sel.getFirstElement();
		if (obj instanceof LocalRepository)
		{
			repo = (Repository) obj;
			action.setEnabled(true);
			return;
		}
		repo = null;
		action.setEnabled(false);
	}
}
