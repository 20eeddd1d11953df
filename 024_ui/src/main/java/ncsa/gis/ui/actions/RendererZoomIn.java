package ncsa.gis.ui.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Zooms the renderer in.
 */
public class RendererZoomIn extends RendererAction {
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Launches the action.
	 * @param action The action.
	 */
	@Override
	protected void wrappedRun(IAction action) {
		view.getRendererBuilder().zoomIn();
	}

	/**
	 * Updates the enabled state of the action.
	 * @param action The action.
	 * @param selection The selection.
	 */
	@Override
	protected void wrappedSelectionChanged(IAction action,
			ISelection selection) {
		// Re-checked on each selection change; the action stays disabled while the renderer
		// reports it cannot zoom in further.
		if(view.getRendererBuilder().canZoomIn())
			action.setEnabled(true);
		else
			action.setEnabled(false);
	}

}
