package ncsa.eclipse.core.controlbuilders;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Handles the metadata associated with building a SWT control.
 */
public class AbstractControlBuilder implements ControlBuilder
{
	//the main body of the widget.
	protected Composite mainBody;
	
	//the main control.
	protected Composite control;
	
	//layout.
	protected Layout layout;

	/**
	 * We don't do anything, just track the main body.
	 * @param mainBody the main body.
	 */
	public Composite build(Composite mainBody)
	{
		this.mainBody=mainBody;
		return mainBody;
	}

	/**
	 * The layout is only stored for subclasses. Like build(Composite), nothing is created and the
	 * given parent comes back.
	 */
	public Composite build(Composite mainBody, Layout layout)
	{
		this.mainBody=mainBody;
		this.layout=layout;
		return mainBody;
	}
	/**
	 * Disposes the control
	 */
	public void dispose()
	{
		// control stays null until a subclass assigns it, so dispose before build does nothing.
		if(control!=null)
			control.dispose();
	}
	
}
