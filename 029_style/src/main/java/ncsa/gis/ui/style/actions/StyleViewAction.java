/*
 * Base for actions contributed to the style editor view: the workbench calls init with the view,
 * which is kept for subclasses, then run and selection events are forwarded to the subclasses'
 * wrapped methods.
 */
package ncsa.gis.ui.style.actions;

import ncsa.gis.ui.style.views.StyleEditorView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class StyleViewAction implements IViewActionDelegate {

	protected StyleEditorView view;

	public StyleViewAction() {

	}

	public void init(IViewPart view) {
		// The cast assumes the action is bound to a style editor view.
		this.view = (StyleEditorView) view;
	}

	// action is command, selection is selections in scope at time command was
	// invoked
	protected abstract void wrappedRun(IAction action);

	protected abstract void wrappedSelectionChanged(IAction action,
			ISelection selection);

	public void run(IAction action) {
		wrappedRun(action);

	}

	public void selectionChanged(IAction action, ISelection selection) {
		wrappedSelectionChanged(action, selection);

	}

}
