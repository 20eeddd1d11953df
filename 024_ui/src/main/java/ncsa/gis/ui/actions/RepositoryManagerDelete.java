package ncsa.gis.ui.actions;

import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.managers.RepositoryManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Deletes an object (dataset or repository) in the repository view.
 */
public class RepositoryManagerDelete implements IViewActionDelegate {
	private IViewPart view;
	private IStructuredSelection selection;

	@Override
	public void init(IViewPart targetPart) {
		view = targetPart;
	}

	@Override
	public void run(IAction action) {
		// nothing selected - return
		if(selection == null || selection.isEmpty())
			return;

		// figure out what each selected object is
		for(Object obj : selection)
		{
			// Repositories are removed from the manager one at a time as they are met in the
			// selection.
			if(obj instanceof Repository)
			{
				// delete the repo from the repo manager
				RepositoryManager.getInstance().removeRepository((Repository)obj);
			}
			if(obj instanceof DatasetProperties)
			{			
				new DeleteDataset().runWith(selection, view, action);
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The cast assumes the view always supplies structured selections.
		IStructuredSelection strSel = (IStructuredSelection) selection;

		if(strSel.isEmpty())
		{
			action.setEnabled(false);
			return;
		}

		action.setEnabled(true);
		this.selection = strSel;
	}
}
