package ncsa.maeviz.ui.actions;

import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.maeviz.ui.wizards.scenario.NewMaevizScenarioWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * This will create a new Maeviz Scenario
 */
public class CreateMaevizScenario extends MultiTypeAction {

    /**
	 * The constructor.
	 */
	public CreateMaevizScenario() {
		super();
	}

	/**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 */
	public void run(IAction action) {
        // open() blocks until the modal wizard closes.
        NewMaevizScenarioWizard wizard = new NewMaevizScenarioWizard();
        WizardDialog dialog = new WizardDialog(getShell(), wizard);
        int status = dialog.open();
        // This method never uses the dialog result, so cancelling and finishing both end the
        // action here.
        if (status == WizardDialog.CANCEL) {
            return;
        }
    }
	
	/**
	 * Selection in the workbench has been changed. We 
	 * can change the state of the 'real' action here
	 * if we want, but this can only happen after 
	 * the delegate has been created.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
