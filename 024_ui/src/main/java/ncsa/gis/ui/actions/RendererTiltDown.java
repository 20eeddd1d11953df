/*
 * Tilts the renderer view down through the renderer builder, and enables the action only while the
 * builder reports that tilting down is possible.
 */
package ncsa.gis.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class RendererTiltDown extends RendererAction {

	@Override
	protected void wrappedRun(IAction action) {
		view.getRendererBuilder().tiltDown();
	}

	@Override
	protected void wrappedSelectionChanged(IAction action,
			ISelection selection) {
		if(view.getRendererBuilder().canTiltDown())
			action.setEnabled(true);
		else
			action.setEnabled(false);
	}

}
