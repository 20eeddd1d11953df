package ncsa.gis.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Zooms the renderer to the full extent.
 */
public class RendererZoomFullExtent extends RendererAction {

	/**
	 * Launches the action.
	 * @param action The action.
	 */
	@Override
	protected void wrappedRun(IAction action) {
		// Resets the renderer to its default view; no state check is made before running.
		view.getRendererBuilder().defaultView();
	}

	/**
	 * Does nothing; the action is always enabled.
	 * @param action The action.
	 * @param selection The selection.
	 */
	@Override
	protected void wrappedSelectionChanged(IAction action,
			ISelection selection) {
	}

}
