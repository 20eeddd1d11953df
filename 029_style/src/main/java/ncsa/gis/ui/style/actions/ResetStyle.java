/*
 * A style view action whose run and selection handling both do nothing when invoked.
 */
package ncsa.gis.ui.style.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class ResetStyle extends StyleViewAction {

	public ResetStyle() {

	}

	@Override
	protected void wrappedRun(IAction action) {

	}

	@Override
	protected void wrappedSelectionChanged(IAction action, ISelection selection) {

	}

}
