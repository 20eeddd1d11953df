/*
 * Tilts the renderer view up through the view's renderer builder, and enables the action only
 * while the builder reports that tilting up is still possible.
 */
package ncsa.gis.ui.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class RendererTiltUp extends RendererAction {
	private final Logger logger = Logger.getLogger(this.getClass());

	@Override
	protected void wrappedRun(IAction action) {
		view.getRendererBuilder().tiltUp();
	}

	@Override
	protected void wrappedSelectionChanged(IAction action,
			ISelection selection) {
		if(view.getRendererBuilder().canTiltUp())
			action.setEnabled(true);
		else
			action.setEnabled(false);
	}

}
