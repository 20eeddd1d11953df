/*
 * Refreshes the whole prototype analysis view on request, working both as a view action (via init)
 * and as an object contribution (via setActivePart); whichever of those calls came last sets the
 * target part.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.ui.views.PrototypeAnalysisView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class RefreshGraphAction
	implements IViewActionDelegate, IObjectActionDelegate {

	private final Logger logger = Logger.getLogger(getClass());
	
	private IViewPart view;

	public void setActivePart(IAction action, IWorkbenchPart part) {
		view = (IViewPart) part;
	}
	
	public void init(IViewPart view) {
		this.view = view;
	}
	
	/**
	 * Does nothing when the target part is any other kind of view.
	 */
	public void run(IAction action) {
		if (view instanceof PrototypeAnalysisView) {
			((PrototypeAnalysisView) view).refreshAll();
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
