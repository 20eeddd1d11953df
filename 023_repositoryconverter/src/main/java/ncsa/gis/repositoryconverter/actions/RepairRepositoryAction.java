/*
 * Repairs a selected local repository in place. The selection handling is the same as in the
 * migrate action, but no dialog is shown. The migration task gets the repository's "Location" as
 * both source and destination.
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

public class RepairRepositoryAction extends MultiTypeAction {

	Repository repo = null;

	public void run(IAction action)
	{
		if(repo == null)
		{
			return;
		}

		MigrateRepositoryTask task = new MigrateRepositoryTask();
		final String location = (String) repo.getConnectionParameters().get("Location");
		task.setSourceRepository(location);
		// Equal source and destination is the case that the migrators below handle by first
		// renaming the old directory aside and then rewriting into the original place.
		task.setDestinationLocation(location);

		TaskManager.getInstance().launchJobFrom(task,"Migrating repository");
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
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
