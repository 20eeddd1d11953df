package ncsa.eclipse.core.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Like CustomTextEntryDialog, but with a multi-line wrapping, scrolling box under a fixed label
 * and no validation.
 */
public class ScrollingTextEntryDialog extends Dialog
{
	//the title of the dialog.
	private String title;
	
	//the result of our work.	
	private String value="";
	
	//the ok button.
	private Button okButton;
	
	//the text.
	private Text text;
	
	/**
	 * Constructs with some text.
	 * 
	 * @param shell the shell.
	 * @param title the title.
	 * @param value the text.
	 */
	public ScrollingTextEntryDialog(Shell shell,
			String title, String value)
	{
		super(shell);
		this.title=title;
		if(value==null)
			this.value="";
		else
			this.value=value;
	}
	
	/**
	 * Handles ok/cancel.
	 * @param button the button that was pressed.
	 */
	protected void buttonPressed(int button)
	{
		// The text is read before super.buttonPressed closes the dialog and disposes it. Any
		// button other than OK leaves value null.
		if(button==OK)
			value=text.getText();
		else
			value=null;
		super.buttonPressed(button);
	}
	
	/**
	 * Sets the title of the dialog.
	 * @param shell the shell.
	 */
	protected void configureShell(Shell shell)
    {
		super.configureShell(shell);
		if(title!=null)
			shell.setText(title);
    }
	
	/**
	 * Creates the buttons.
	 * 
	 * @param control the parent control.
	 */
	protected void createButtonsForButtonBar(Composite control)
	{
		okButton=createButton(control,OK,IDialogConstants.OK_LABEL,true);							
		createButton(control,CANCEL,IDialogConstants.CANCEL_LABEL,false);
		// The button bar is built after the dialog area, so text exists here. Selecting all lets
		// typing replace the initial value.
		text.setFocus();
		if(value!=null)
		{
			text.setText(value);
			text.selectAll();
		}
	}
	
	/**
	 * Creates the dialog contents.
	 * 
	 * @param control the parent control.
	 */
	protected Control createDialogArea(Composite control)
	{
		Composite composite=(Composite)super.createDialogArea(control);
		createScrollingTextArea(composite,Messages.getString("ScrollingTextEntryDialog.text"),value); //$NON-NLS-1$
		applyDialogFont(composite);
		return composite;
	}
	
	/**
	 * @return the OK button.
	 */
	protected Button getOkButton()
	{
		return okButton;
	}

	
	/**
	 * @return the text.
	 */
	protected Text getText()
	{
		return text;
	}
	
	/**
	 * Creates the text area.
	 * 
	 * @param parent the parent container.
	 * @param label the label to display.
	 * @param initialValue the text to display in the edit box.
	 */
	private void createScrollingTextArea(Composite parent,String label,String initialValue)
	{
		if(label!=null)
			new Label(parent,SWT.NONE).setText(label);
		
		GridData data=new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessVerticalSpace=true;
		data.widthHint=convertHorizontalDLUsToPixels(300);
		// The height is a fixed 100 pixels, not converted from dialog units like the width, and
		// the box may grow vertically beyond it.
		data.heightHint=100;
		text=new Text(parent,SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		text.setLayoutData(data);
		if(initialValue!=null)
			text.setText(initialValue);	
	}
	
	/**
	 * @return the value.
	 */
	public String getValue()
	{
		return value;
	}
	
}
