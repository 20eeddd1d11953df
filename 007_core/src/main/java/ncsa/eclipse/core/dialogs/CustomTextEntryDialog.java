package ncsa.eclipse.core.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Provides a simple dialog box to capture some text.
 */
public class CustomTextEntryDialog extends Dialog
{
	//the title and text of the dialog.
	private String title, label;
	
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
	 * @param label the label.
	 * @param value the text.
	 */
	public CustomTextEntryDialog(Shell shell,
			String title, String label, String value)
	{
		super(shell);
		this.label=label;
		this.title=title;
		// A null initial value becomes an empty string, so the text box always has text to show.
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
		// The text is read before super.buttonPressed, which closes the dialog and disposes the
		// widget. Cancel or any other button leaves value null.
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
	 * Creates the dialog.
	 * @return the value; null for cancel.
	 */
	public String run()
	{
		// open returns OK only when the OK button closed the dialog, and then value holds the
		// entered text.
		create();
		if(open()==OK)
			return getValue();
		return null;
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
		// JFace builds the button bar after the dialog area, so text exists here. Setting the text
		// again fires the modify listener now that okButton exists, and selecting all lets typing
		// replace it.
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
		createTextArea(composite,label,value);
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
	 * Validates the value of the dialog. The default behavior
	 * is to allow all values. Override to provide custom behavior.
	 *
	 * @param text the text that needs to be checked.
	 */
	protected boolean validateValue(String text)
	{
		return true;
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
	private void createTextArea(Composite parent,String label,String initialValue)
	{
		if(label!=null)
			new Label(parent,SWT.NONE).setText(label);
		
		GridData data=new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessVerticalSpace=false;
		// The width is 300 dialog units converted to pixels, so it scales with the dialog font.
		data.widthHint=convertHorizontalDLUsToPixels(300);
		text = new Text(parent, SWT.BORDER);
		text.setLayoutData(data);
		if(initialValue!=null)
			text.setText(initialValue);	
		// The listener is added after the initial setText, so it cannot fire while okButton is
		// still null.
		text.addModifyListener(new MyListener());
	}
	
	/**
	 * @return the value.
	 */
	public String getValue()
	{
		return value;
	}
	
	/**
	 * Listener invoked when the text changes.
	 */
	private class MyListener implements ModifyListener
	{
		/**
		 * Invoked when the edit box is changed.
		 * @param evt the event.
		 */
		public void modifyText(ModifyEvent evt)                                                        
		{
		    // OK is enabled or disabled on every edit, according to validateValue.
		    boolean b=validateValue(text.getText());
		    if(b)
		      okButton.setEnabled(true);
		    else
		      okButton.setEnabled(false);
		}
	}
}
