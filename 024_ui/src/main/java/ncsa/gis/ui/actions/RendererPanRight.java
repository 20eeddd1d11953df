package ncsa.gis.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Pans the renderer to the right.
 */
public class RendererPanRight extends RendererAction {
	
	/**
	 * Launches the action.
	 * @param action The action.
	 */
	@Override
	protected void wrappedRun(IAction action) {
		view.getRendererBuilder().panRight();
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
		// further right.
		if(view.getRendererBuilder().canPanRight())
			action.setEnabled(true);
		else
			action.setEnabled(false);
	}

}
