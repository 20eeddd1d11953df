package ncsa.gis.ui.actions;

import ncsa.gis.ui.views.RendererView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Abstract class for renderer actions.
 */
public abstract class RendererAction implements IViewActionDelegate {
	/**
	 * The view.
	 */
	protected RendererView view;

	/**
	 * Initialize.
	 */
	@Override
	public void init(IViewPart targetPart) {
		// Subclasses reach the renderer only through this view, so the part must be a RendererView
		// and init must run before run or selectionChanged.
		view = (RendererView)targetPart;
	}

	/**
	 * Launches the action.
	 * @param action The action.
	 */
	protected abstract void wrappedRun(IAction action);
	
	/**
	 * Updates the enabled state of the action.
	 * @param action The action.
	 * @param selection The selection.
	 */
	protected abstract void wrappedSelectionChanged(IAction action, ISelection selection);

	/**
	 * Launches the action.
	 * @param action The action.
	 */
	@Override
	public void run(IAction action) {
		wrappedRun(action);
	}

	/**
	 * Updates the enabled state of the action.
	 * @param action The action.
	 * @param selection The selection.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Subclasses recompute enablement from the renderer's current state, not from the
		// selection.
		wrappedSelectionChanged(action, selection);
	}
}
