/*
 * Action that opens the report selection view in the active page of the window; selection changes
 * are ignored.
 */
package ncsa.gis.ui.reporting.actions;

import ncsa.gis.ui.actions.MultiTypeAction;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.PartInitException;

public class ShowReportView extends MultiTypeAction 
{
	private final Logger logger = Logger.getLogger(getClass());
	
	public void run(IAction action) 
	{
		try 
		{
			getWindow().getActivePage().showView("ncsa.gis.ui.reporting.views.SelectReportView");
		} 
		catch (PartInitException e) 
		{
			// If the view cannot be created, the error is only logged and nothing is shown to the
			// user.
			logger.error(e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) 
	{
	}

}
