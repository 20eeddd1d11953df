/*
 * Runs a single analysis node from a context menu: selectionChanged tracks the first selected
 * element when it is an AnalysisNode, and run passes that node with its own use case to the shared
 * AnalysisManager.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.exceptions.CompilationException;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.views.PrototypeAnalysisView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RunAnalysisNodeAction implements IObjectActionDelegate {

	private final Logger logger = Logger.getLogger(getClass());

	private PrototypeAnalysisView view;
	private AnalysisNode node;

	public void setActivePart(IAction action, IWorkbenchPart part) {
		view = (PrototypeAnalysisView) part;
	}

	public void run(IAction action) {
		// There is nothing to run when no node has been recorded or the last selection was empty.
		if (node == null) {
			return;
		}

		// Get the node's use case
		UseCase useCase = node.getUseCase();

		try {
			// Run analysis
			AnalysisManager.getInstance().executeUseCaseSingleAnalysis(useCase,
					node);
		} catch (CompilationException e) {
			// A compile failure is only logged, so the user sees no dialog.
			logger.error("Failed to run analysis", e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection.isEmpty()) {
			node = null;
		} else {
			Object selected = ((IStructuredSelection)selection).getFirstElement();

			// Other element types disable the action but leave any earlier node in place.
			if (selected instanceof AnalysisNode) {
				node = (AnalysisNode) selected;
				action.setEnabled(true);
			} else {
				action.setEnabled(false);
			}
		}
	}

}
