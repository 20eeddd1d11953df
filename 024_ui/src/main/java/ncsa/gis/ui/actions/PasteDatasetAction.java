/*
 * Forwards paste requests to the Scenarios view; both init and setActivePart cast the part to
 * ScenariosView, so the action must only be contributed there.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.ui.views.ScenariosView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Pastes a dataset into the Scenarios View.
 */
public class PasteDatasetAction
implements IViewActionDelegate, IObjectActionDelegate {
	private ScenariosView view;

	public PasteDatasetAction() {
		super();
	}

	/**
	 * @see IViewActionDelegate#init
	 */
	public void init(IViewPart view) {
		this.view = (ScenariosView) view;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.view = (ScenariosView) targetPart;
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		view.pasteDataset();
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Enabled for any selection, empty included; whether anything can be pasted is left to
		// pasteDataset.
		action.setEnabled(true);
	}

}
