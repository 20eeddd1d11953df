package ncsa.gis.ui.tableview.actions;

import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.tableview.filter.CreateTableFilterWizard;
import ncsa.gis.ui.tableview.views.TableView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

/*
 * Run Wizard to input filter to select in TableView
 */
public class SelectByFilter extends MultiTypeAction {

	public void run(IAction action) {
		if (getView() instanceof TableView){
			TableView tv = (TableView) getView();
			CreateTableFilterWizard wizard = new CreateTableFilterWizard(tv.getModel().getTableDataModel());
			WizardDialog dlg = new WizardDialog(getShell(), wizard);
			dlg.open();
			int rc = dlg.getReturnCode();
			// The filter is applied to the view's selection only when the wizard finishes with OK.
			if (rc == Window.OK){
				tv.selectByFilter(wizard.getMatchFilter());				
			}
		}
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
	
}
