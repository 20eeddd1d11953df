/*
 * Renames the default set chosen in the default-set editor view: the selection listener records
 * the first selected set, run asks for a new name seeded with the old one, hands it to the shared
 * DefaultSetManager and then refreshes the editor.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.ui.views.DefaultSetEditorView;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RenameDefaultSetAction extends MultiTypeAction {

	private DefaultSet defaultSet;
	
	public void run(IAction action) {
		// Runs only from the default-set editor, since the final refresh casts the view to that
		// type.
		if (!(getView() instanceof DefaultSetEditorView)) {
			return;
		}

		// Prompt the user for a new name 
		InputDialog dialog = new InputDialog(
				getShell(),
				"Rename", 
				"New Name", 
				defaultSet.getName(), 
				null);
		// Cancelling leaves the set as it is.
		if (dialog.open() == InputDialog.CANCEL) {
			return;
		}
		
		String newName =  dialog.getValue();
		
		// Set the new name
		DefaultSetManager.getInstance().renameDefaultSet(defaultSet, newName);
		
		((DefaultSetEditorView) getView()).refresh();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection.isEmpty()) {
			action.setEnabled(false);
		} else {
			action.setEnabled(true);
			defaultSet = (DefaultSet) ((IStructuredSelection)selection).getFirstElement();
		}
	}

}
