/*
 * Lets the user choose which fields a table view displays. The delegate remembers the part it is
 * attached to. run opens a dialog preloaded with that view's model and its currently selected
 * fields, then hands the confirmed choice back to the view.
 */
package ncsa.gis.ui.tableview.actions;

import java.util.List;

import ncsa.gis.ui.tableview.dialogs.ConfigTableDialog;
import ncsa.gis.ui.tableview.views.TableView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/*
 * Action for configuring a table view
 */
public class ConfigTable implements IObjectActionDelegate,IViewActionDelegate{
	
	IViewPart view;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// The cast throws ClassCastException if the workbench supplies a part that is not a view.
		this.view = (IViewPart) targetPart;
	}

	public void run(IAction action) {
		// Any other kind of view makes run do nothing.
		if (view instanceof TableView){
			TableView tv = (TableView) view;
			List<String> selectedFields = tv.getSelectedFields();
			ConfigTableDialog tcd = new ConfigTableDialog(view.getSite().getShell(), tv.getModel());
			// Presetting the dialog with the current fields means confirming without edits keeps
			// the columns as they are.
			tcd.setSelectedFields(selectedFields);
			tcd.open();
			int retVal = tcd.getReturnCode();
			// The chosen fields are applied only when the dialog is confirmed. Cancel or close
			// leaves the view's columns unchanged.
			if (retVal == Window.OK){
				List<String> choices = tcd.getSelectedFields();
				  tv.setDisplayFields(choices);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
	

	public void init(IViewPart view) {
		this.view = view;
	}

}
