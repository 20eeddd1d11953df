package ncsa.gis.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * An extension of WizardDialog that allows the enclosing wizard be completed and closed. 
 */
public class ClosableWizardDialog extends WizardDialog {

	/**
	 * Adds no behaviour of its own.
	 */
	public ClosableWizardDialog(Shell shell, IWizard wizard) {
		super(shell, wizard);
	}
	
	/***
	 * Tells the wizard dialog to complete the OK and close behavior.
	 */
	public void forceFinish() {
		// finishPressed is protected in WizardDialog. It runs the wizard's performFinish and
		// closes only if that returns true.
		finishPressed();
	}
}
