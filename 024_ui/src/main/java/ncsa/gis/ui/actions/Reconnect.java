/*
 * Re-initializes each selected repository's connection with its own stored parameters, then clears
 * its disabled flag.
 */
package ncsa.gis.ui.actions;

import java.util.Iterator;

import ncsa.gis.Repository;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class Reconnect 
implements IObjectActionDelegate {
	
	private IStructuredSelection selection = null;

	public Reconnect() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		if (selection == null || selection.isEmpty())
			return;

		Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			// Each selected element is cast to Repository, so the action must only be contributed
			// to repository objects.
			Repository repo = (Repository) iter.next();

			repo.initializeConnection(repo.getConnectionParameters());
			repo.setDisabled(false);
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		IStructuredSelection selection = (IStructuredSelection) sel;

		if (selection.isEmpty()) {
			action.setEnabled(false);
			return;
		}

		// Any non-empty selection enables the action and becomes what run iterates.
		action.setEnabled(true);

		this.selection = selection;
	}
}
