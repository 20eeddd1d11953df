/*
 * Renderer view action that asks the view's renderer builder to refresh; init casts the view to
 * RendererView, so it must be contributed there.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.ui.views.RendererView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class RefreshRenderer implements IViewActionDelegate {
	RendererView view;

	public RefreshRenderer() {
		super();
	}

	public void init(IViewPart view) {
		this.view = (RendererView) view;
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		view.getRendererBuilder().refresh();
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
