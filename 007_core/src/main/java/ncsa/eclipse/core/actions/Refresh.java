/*
 * Asks the view it is attached to to reload its data, if that view implements Refreshable; for any
 * other view the action does nothing.
 */
package ncsa.eclipse.core.actions;

import ncsa.eclipse.core.interfaces.Refreshable;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Updates the data from the underlying data source
 * 
 */
public class Refresh implements IViewActionDelegate {

	private Refreshable refreshable;
	
	@Override
	public void init(IViewPart view) {
		// A view that is not Refreshable leaves the field null, which run checks before calling.
		if(view instanceof Refreshable) {
			this.refreshable = (Refreshable) view;
		}
	}
	
	@Override
	public void run(IAction action) { 
		if(this.refreshable != null) {
			this.refreshable.refresh();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// nothing
	}
}
