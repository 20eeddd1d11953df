/*
 * Asks for a new name in a single text field that starts with the old name, or is empty if that
 * name is null. On OK the field's text becomes the new name; on cancel getNewName still returns
 * the old one.
 */
package ncsa.eclipse.core.forms;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a new name, starting from the old one.
 */
public class RenameDialog extends Dialog
{
	private String newName;

	private Text text;

	public RenameDialog(Shell shell, String oldName) {
		super(shell);
		this.newName = oldName;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		text = new Text(composite, SWT.BORDER);
		text.setText(newName == null ? "" : newName); //$NON-NLS-1$
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;
	}

	protected void okPressed() {
		// Read before super.okPressed closes the dialog, after which its widgets are disposed.
		newName = text.getText();
		super.okPressed();
	}

	public String getNewName() {
		return newName;
	}
}
