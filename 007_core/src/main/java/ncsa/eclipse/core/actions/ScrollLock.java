package ncsa.eclipse.core.actions;

import ncsa.eclipse.core.interfaces.ScrollLockable;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Locks the log view from autoscrolling to the 
 * latest log entry.
 * 
 */
public class ScrollLock implements IViewActionDelegate {

	private ScrollLockable view;
	
	/**
	 * Initialize this action
	 */
	@Override
	public void init(IViewPart view) {
		// The view must implement ScrollLockable; otherwise this cast fails when the action is
		// initialized.
		this.view = (ScrollLockable) view;
	}

	/**
	 * When an action is performed 
	 */
	@Override
	public void run(IAction action) {
		// The lock state lives in the view; each run flips it.
		this.view.setScrollLock(!this.view.isScrollLocked());
	}

	/**
	 * Not used
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		//nothing
	}
}
