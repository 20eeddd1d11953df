/*
 * A style view action whose run pushes the view's current style onto the map and which ignores
 * selection changes.
 */
package ncsa.gis.ui.style.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class ApplyStyle extends StyleViewAction {

	public ApplyStyle() {

	}

	@Override
	protected void wrappedRun(IAction action) {
		// apply style

		view.updateMap();

	}

	@Override
	protected void wrappedSelectionChanged(IAction action, ISelection selection) {

	}

}
