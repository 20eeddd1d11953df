package ncsa.gis.ui.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Pans the renderer down.
 */
public class RendererPanDown extends RendererAction {
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Launches the action.
	 * @param action The action.
	 */
	@Override
	protected void wrappedRun(IAction action) {
		logger.debug("Pan Down");
		view.getRendererBuilder().panDown();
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
		// reports it cannot pan further down.
		if(view.getRendererBuilder().canPanDown())
			action.setEnabled(true);
		else
			action.setEnabled(false);
	}

}
