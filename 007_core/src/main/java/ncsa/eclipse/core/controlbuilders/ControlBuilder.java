package ncsa.eclipse.core.controlbuilders;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Describes a class that builds a control.
 */
public interface ControlBuilder
{
	/**
	 * Builds the UI.
	 * @param control the containing control.
	 * @return the built composite.
	 */
	public Composite build(Composite control);
	
	/**
	 * Same as build(Composite), but also takes a layout for the built control.
	 */
	public Composite build(Composite control,Layout layout);
	/**
	 * Disposes the control.
	 */
	public void dispose();
}
