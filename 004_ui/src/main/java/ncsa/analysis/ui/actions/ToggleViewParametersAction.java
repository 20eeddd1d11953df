/*
 * Switches parameter display in the prototype analysis view on and off, following the checked
 * state of the action.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.ui.views.PrototypeAnalysisView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ToggleViewParametersAction implements IViewActionDelegate {
	
	private IViewPart view;

	public void init(IViewPart view) {
		this.view = view;
		
		// Parameters are shown as soon as the action attaches to the view.
		if (view instanceof PrototypeAnalysisView) {
			((PrototypeAnalysisView)view).setShowParameters(true);
		}
	}

	public void run(IAction action) {
		if (view instanceof PrototypeAnalysisView) {
			((PrototypeAnalysisView)view).setShowParameters(action.isChecked());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
