/*
 * Selection listener that opens the stored wizard in a new WizardDialog on the stored shell each
 * time its widget is selected.
 */
package ncsa.eclipse.core.listeners;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

public class OpenWizardListener extends SelectionAdapter {
    private Shell shell;
    private Wizard wizard;
    
    public OpenWizardListener(Shell shell, Wizard wizard) {
        this.shell = shell;
        this.wizard = wizard;
    }
    
    @Override public void widgetSelected(SelectionEvent e) {
        // A new dialog is created per selection, but the same Wizard instance is reused.
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.open();
    }
}
