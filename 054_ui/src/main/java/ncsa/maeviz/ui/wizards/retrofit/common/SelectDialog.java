package ncsa.maeviz.ui.wizards.retrofit.common;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that lets the user pick a value from a combo box.
 */
public class SelectDialog extends Dialog {
	/**
	 * The title of the dialog.
	 */
	private String title;

	/**
	 * The message to display, or <code>null</code> if none.
	 */
	private String message;

	/**
	 * Choices shown in the combo. The combo stays editable, so the returned value need not be one
	 * of them.
	 */
	private String[] items;
	
	/**
	 * The input value; the empty string by default.
	 */
	private String value = ""; //$NON-NLS-1$

	/**
	 * The input validator, or <code>null</code> if none.
	 */
	private IInputValidator validator;

	/**
	 * Ok button widget.
	 */
	private Button okButton;

	/**
	 * Combo box widget.
	 */
	private Combo choices;

	/**
	 * Error message text widget.
	 */
	private Text errorMessageText;

	/**
	 * Error message string.
	 */
	private String errorMessage;

	/**
	 * Creates a select dialog with OK and Cancel buttons. Note that the dialog
	 * will have no visual representation (no widgets) until it is told to open.
	 * <p>
	 * Note that the <code>open</code> method blocks for input dialogs.
	 * </p>
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param initialValue
	 *            the initial input value, or <code>null</code> if none (equivalent
	 *            to the empty string)
	 * @param items
	 *            the choices offered, or <code>null</code> if none
	 * @param validator
	 *            an input validator, or <code>null</code> if none
	 */
	public SelectDialog(Shell parentShell, String dialogTitle,
			String dialogMessage, String initialValue,
			String[] items,
			IInputValidator validator) {
		super(parentShell);
		this.title = dialogTitle;
		message = dialogMessage;
		this.items = items;
		if (initialValue == null) {
			value = ""; //$NON-NLS-1$
		} else {
			value = initialValue;
		}
		this.validator = validator;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void buttonPressed(int buttonId) {
		// The combo text is read before super closes the dialog and disposes its widgets. Any
		// button other than OK leaves the value null.
		if (buttonId == IDialogConstants.OK_ID) {
			value = choices.getText();
		} else {
			value = null;
		}
		super.buttonPressed(buttonId);
	}

	/*
	 * (non-Javadoc) Method declared on Window.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		// do this here because setting the text will set enablement on the ok
		// button
		choices.setFocus();
		// The text is set only after the OK button exists, so the modify listener's validation can
		// enable or disable it.
		if (value != null) {
			choices.setText(value);
		}
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);
		// create message
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}
		// DROP_DOWN without READ_ONLY lets the user type a value that is not in the list.
		choices = new Combo(composite, SWT.BORDER | SWT.DROP_DOWN);

		choices.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		choices.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
		if (this.items != null) {
			choices.setItems(items);
		}
		errorMessageText = new Text(composite, SWT.READ_ONLY);
		errorMessageText.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		errorMessageText.setBackground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Set the error message text
		setErrorMessage(errorMessage);

		applyDialogFont(composite);

		return composite;
	}

	/**
	 * Always returns <code>null</code>; use setErrorMessage(String) for
	 * setting the error message text.
	 * 
	 * @return <code>null</code>
	 */
	protected Label getErrorMessageLabel() {
		return null;
	}

	/**
	 * Returns the ok button.
	 * 
	 * @return the ok button
	 */
	protected Button getOkButton() {
		return okButton;
	}

	/**
	 * Returns the validator.
	 * 
	 * @return the validator
	 */
	protected IInputValidator getValidator() {
		return validator;
	}

	/**
	 * Returns the value chosen in this dialog, or <code>null</code> if it
	 * was cancelled.
	 * 
	 * @return the chosen value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Validates the input.
	 * <p>
	 * The default implementation of this framework method delegates the request
	 * to the supplied input validator object; if it finds the input invalid,
	 * the error message is displayed in the dialog's message line. This hook
	 * method is called whenever the text changes in the input field.
	 * </p>
	 */
	protected void validateInput() {
		// With no validator the error is always cleared, which keeps OK enabled.
		String errorMessage = null;
		if (validator != null) {
			errorMessage = validator.isValid(choices.getText());
		}
		setErrorMessage(errorMessage);
	}

	/**
	 * Sets or clears the error message. If not <code>null</code>, the OK button
	 * is disabled.
	 * 
	 * @param errorMessage
	 *            the error message, or <code>null</code> to clear
	 */
	public void setErrorMessage(String errorMessage) {
		// Before the dialog area is created, the message is only stored. createDialogArea applies
		// it later.
		this.errorMessage = errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			errorMessageText.setText(errorMessage == null ? "" : errorMessage); //$NON-NLS-1$
			errorMessageText.getParent().update();
			// Access the ok button by id, in case clients have overridden button creation.
			Control button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				// A non-null message disables OK, so the dialog cannot close with invalid input.
				button.setEnabled(errorMessage == null);
			}
			
		}
	}
}
