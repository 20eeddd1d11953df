package ncsa.eclipse.core.controlbuilders;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Handles the metadata associated with building a SWT control form.
 */
public interface FormBuilder
{
	/**
	 * Builds the form.
	 * @param body the managed form.
	 */
	public Composite build(IManagedForm body);
	
	
	/**
	 * Disposes the control
	 */
	public void dispose();
}
