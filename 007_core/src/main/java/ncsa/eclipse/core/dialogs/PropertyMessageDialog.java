package ncsa.eclipse.core.dialogs;

import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows something from the property table in the UI.
 */
public class PropertyMessageDialog extends MessageDialog
{
	/** 
	 * Default label(s).
	 */
	public static final String DEFAULT_LABELS[]=new String[]
	{
			Messages.getString("PropertyMessageDialog.close")
	};
	
	/**
	 * Used alone.
	 */
	public static final int DEFAULT_INDEX=0;
	
	//the value to set.
	private String value;
	
	//for the scrolling text box.
	private Text scrollable;
	
	/**
	 * Constructs with a simple message composed of:
	 * - title : the attribute name label and the attribute name.
	 * - the message : the attribute value title.
	 * - scrolling text : the value.
	 * - buttons : the default close button.
	 * 
	 * @param shell the shell.
	 * @param attributeName the attribute name for the message
	 * @param value the attribute value.
	 */
	public PropertyMessageDialog(Shell shell, String attributeName,String value)
	{
		// The friendly text becomes the message and the label plus attribute name becomes the
		// title. There is no image, no kind of message icon, and one close button, which is the
		// default.
		this(shell,
				Messages.getString("PropertyMessageDialog.attributeValue.friendly"),
				value, 
				Messages.getString("PropertyMessageDialog.attributeName.label")+attributeName,
				null, 
				MessageDialog.NONE,
				PropertyMessageDialog.DEFAULT_LABELS,
				PropertyMessageDialog.DEFAULT_INDEX);
	}
	
	public PropertyMessageDialog(Shell parentShell, String dialogMessage,
			String value, String dialogTitle, Image dialogTitleImage,
			int kind, String[] dialogButtonLabels, int defaultIndex)
	{
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, kind,
				dialogButtonLabels, defaultIndex);
		this.value=value;
	}

	/**
	 * Creates the dialog area.
	 * @param control the parent control.
	 * @return the control.
	 */
	protected Control createDialogArea(Composite control)
	{
		Control ret=super.createDialogArea(control);
		// The read-only text area is added after the standard message area and shows the full
		// value.
		scrollable=EclipseUtils.createFillingReadOnlyTextArea(control,null);
		scrollable.setText(value);
		return ret;
	}
	
	/**
	 * Opens the shell.
	 * @return the default index.
	 */
	public int open()
	{
		return super.open();
	}
}
