package ncsa.gis.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Pans the renderer up.
 */
public class RendererPanUp extends RendererAction {

	/**
	 * Launches the action.
	 * @param action The action.
	 */
	@Override
	protected void wrappedRun(IAction action) {
		view.getRendererBuilder().panUp();
	}

	/**
	 * Updates the enabled state of the action.
	 * @param action The action.
	 * @param selection The selection.
	 */
	@Override
	protected void wrappedSelectionChanged(IAction action,
			ISelection selection) {
		// Re-checked on each selection change; stays disabled while the renderer cannot pan
		// further up.
		if(view.getRendererBuilder().canPanUp())
			action.setEnabled(true);
		else
			action.setEnabled(false);
	}

}
