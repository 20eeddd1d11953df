/*
 * Creates new objects by running the given ObjectCreationWizard in a dialog on the given shell.
 */
package ncsa.eclipse.core.fields;

import ncsa.eclipse.core.wizards.ObjectCreationWizard;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class WizardBasedObjectCreator implements INewObjectCreator {

	private final Shell shell;
	private final ObjectCreationWizard wizard;
	
	public WizardBasedObjectCreator(Shell shell, ObjectCreationWizard wizard) {
		this.shell= shell;
		this.wizard= wizard;
	}
	
	public Object createNewObject() {
		WizardDialog dialog=new WizardDialog(shell, this.wizard);
		// WizardDialog.open blocks until the wizard closes. Cancel yields null; any other return
		// code yields the wizard's new object, and the same wizard instance is reused on every
		// call.
		if (dialog.open() == Window.CANCEL){
			return null;
		}
		else{
			return this.wizard.getNewObject();
		}
	}

}
