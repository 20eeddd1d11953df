/*
 * Resets the use case of the active prototype analysis view through the view field inherited from
 * MultiTypeAction; selection changes are ignored.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.ui.views.PrototypeAnalysisView;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class ResetUseCase extends MultiTypeAction{

	public void run(IAction action) {
		
		((PrototypeAnalysisView)view).getUseCase().reset(true);
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
