/*
 * Opens the analysis messages view for the node chosen in the prototype analysis view and points
 * it at that node's use case and unique id; selectionChanged records the node and enables the
 * action only for AnalysisNode elements.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.ui.views.AnalysisMessagesView;
import ncsa.analysis.ui.views.PrototypeAnalysisView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ViewAnalysisMessagesAction implements IObjectActionDelegate {

	private final Logger logger = Logger.getLogger(getClass());

	private PrototypeAnalysisView view;
	private AnalysisNode node;

	public void setActivePart(IAction action, IWorkbenchPart part) {
		view = (PrototypeAnalysisView) part;
	}

	public void run(IAction action) {
		try {
			// Get the view
			AnalysisMessagesView amv = (AnalysisMessagesView) view.getSite()
					.getWorkbenchWindow().getActivePage().showView(
							AnalysisMessagesView.ID);

			// A null result from showView ends the action quietly.
			if (amv == null) {
				return;
			}

			amv.setUseCase(node.getUseCase());
			amv.setAnalysisId(node.getUniqueId());
		} catch (Throwable e) {
			logger.error("Failed to open messages view", e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection.isEmpty()) {
			node = null;
		} else {
			Object selected = ((IStructuredSelection)selection).getFirstElement();

			if (selected instanceof AnalysisNode) {
				node = (AnalysisNode) selected;
				action.setEnabled(true);
			} else {
				action.setEnabled(false);
			}
		}
	}

}
