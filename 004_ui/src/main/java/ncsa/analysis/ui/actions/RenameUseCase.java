/*
 * Renames the analysis placeholder last selected: selectionChanged keeps the first element of a
 * non-empty selection, and run prompts for a name, starting from the current one, and writes it
 * straight onto that object.
 */
package ncsa.analysis.ui.actions;

import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RenameUseCase extends MultiTypeAction {

	private IAnalysisPlaceholder iap;

	public void run(IAction action) {
		// Prompt the user for a new name 
		InputDialog dialog = new InputDialog(getShell(),
				"Rename", 
				"New Name", 
				iap.getName(), 
				null);
		if (dialog.open() == InputDialog.CANCEL) {
			return;
		}

		String newName =  dialog.getValue();

		// Set the new name
		iap.setName(newName);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection.isEmpty()) {
			action.setEnabled(false);
		} else {
			action.setEnabled(true);
			iap = (IAnalysisPlaceholder)((IStructuredSelection)selection).getFirstElement();
		}
	}

}
