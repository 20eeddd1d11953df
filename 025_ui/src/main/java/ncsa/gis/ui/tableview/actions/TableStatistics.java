/*
 * Shows the statistics view for the table that the action is attached to. run opens and activates
 * the statistics view in the active page. When the recorded part is a TableView, run then passes
 * the view's table data model, via getClone, to the statistics view.
 */
package ncsa.gis.ui.tableview.actions;

import ncsa.gis.ui.tableview.views.DatasetStatsView;
import ncsa.gis.ui.tableview.views.TableView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Switches to a statistics view for the selected dataset.
 *
 */
public class TableStatistics implements IObjectActionDelegate, IViewActionDelegate {

	private final Logger logger = Logger.getLogger(getClass());
	
	IViewPart view;
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.view = (IViewPart) targetPart;
	}

	public void run(IAction action) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		try {
			DatasetStatsView statView = null;
			// A null secondary id asks for the single default instance. VIEW_ACTIVATE brings it to
			// the front and gives it focus.
			IViewPart vPart = window.getActivePage().showView("ncsa.gis.ui.tableview.views.DatasetStatsView", 
					null, IWorkbenchPage.VIEW_ACTIVATE);
			if (vPart instanceof DatasetStatsView){
				statView = (DatasetStatsView) vPart;
			}
			// When the recorded part is not a TableView, the statistics view is shown but no model
			// is set.
			if (view instanceof TableView){
				statView.setModel(((TableView)view).getModel().getTableDataModel().getClone());
			}
		} catch (PartInitException e) {
			logger.error(e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void init(IViewPart view) {
		this.view = view;
	}

}
