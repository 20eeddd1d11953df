/*
 * Asks the user to confirm, then empties the entries of the Log view this action is attached to.
 * The view is captured in init, so run relies on init having been called first with a LogView.
 */
package ncsa.eclipse.core.actions;

import ncsa.eclipse.core.views.LogView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Clears the file entries from the Log view.
 * 
 */
public class ClearLog implements IViewActionDelegate {

	private LogView view;
	
	@Override
	public void run(IAction action) {
		
		// ask to clear
		boolean go = MessageDialog.openConfirm(view.getSite().getShell(), 
				                 Messages.getString("ClearLog.message.title"),
				                 Messages.getString("ClearLog.message.body"));
		// Cancelling the dialog leaves the view's entries untouched.
		if(go) {
			this.view.clearEntries();
		}
	}

	@Override
	public void init(IViewPart view) {
		this.view = (LogView) view;
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// nothing
	}
}
