package ncsa.eclipse.core.actions;

import ncsa.eclipse.core.interfaces.LinkSelectable;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Toggles the selection linking of a <code>LinkSelectable</code> view.
 * 
 */
public class ListenForSelection implements IViewActionDelegate {

	private LinkSelectable view;
	
	@Override
	public void init(IViewPart view) {
		// The view must implement LinkSelectable; otherwise this cast fails when the action is
		// initialized.
		this.view = (LinkSelectable) view;
	}
	
	@Override
	public void run(IAction action) {
		this.toggle();
	}

	/**
	 * Toggles the selection linking of the view.
	 */
	private void toggle() {
		// The linking state lives in the view; each run flips it.
		this.view.toggleLink();
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// nothing
	}
}
