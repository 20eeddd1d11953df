/*
 * Opens the scenario-editing wizard for the scenario chosen in a view. Eclipse calls setActivePart
 * to record the part, which must be a ScenariosView because its shell parents the dialog, then
 * selectionChanged to store the first selected element as the scenario and set the action's state.
 * run shows the wizard, and it returns at once until a non-empty selection has stored a scenario.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.types.Scenario;
import ncsa.gis.ui.views.ScenariosView;
import ncsa.gis.ui.wizards.newscenario.EditScenarioWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Class to bring up the edit scenario wizard and perform the business
 * logic associated with editing a scenario
 */
public class EditScenario implements IObjectActionDelegate {
    
    private ScenariosView view;
    private Scenario scenario;
    
    public EditScenario() {
        super();
    }

    public void setActivePart(IAction action, IWorkbenchPart part) {
        view = (ScenariosView)part;
    }

    public void init(IViewPart view) {
        
    }
    
    public void run(IAction action) {
        if (scenario == null) {
            return;
        }
        EditScenarioWizard wizard = new EditScenarioWizard(scenario);
        WizardDialog dlg = new WizardDialog(view.getSite().getShell(), wizard);
        int answer = dlg.open();
        if (answer == WizardDialog.CANCEL) {
            return;
        }
    }

    /**
     * An empty selection clears the stored scenario, so a later run returns early. A non-empty one
     * enables the action and keeps only its first element, taken to be a Scenario.
     */
    public void selectionChanged(IAction action, ISelection s) {
        if (s.isEmpty()) {
            action.setEnabled(false);
            scenario = null;
            return;
        }
        action.setEnabled(true);
        IStructuredSelection structuredSel = (IStructuredSelection) s;
        scenario = (Scenario) structuredSel.getFirstElement();
    }

}
