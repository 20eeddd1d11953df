/*
 * Turns automatic refreshing on or off for the renderer view this action is attached to; init must
 * run first, because run uses the view it stores.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.ui.views.RendererView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class AutoRefreshMap implements IViewActionDelegate {

	RendererView view;
	@Override
	public void init(IViewPart view) {
		this.view = (RendererView) view;		
	}

	@Override
	public void run(IAction action) {
		view.toggleAutoRefresh();		
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
