package ncsa.gis.ui.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Pans the renderer to the left.
 */
public class RendererPanLeft extends RendererAction {
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Launches the action.
	 * @param action The action.
	 */
	@Override
	protected void wrappedRun(IAction action) {
		view.getRendererBuilder().panLeft();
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
		// reports it cannot pan further left.
		if(view.getRendererBuilder().canPanLeft())
			action.setEnabled(true);
		else
			action.setEnabled(false);
	}

}
