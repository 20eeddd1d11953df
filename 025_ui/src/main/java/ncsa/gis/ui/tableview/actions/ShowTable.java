/*
 * Opens the selected tabular dataset in a table view. selectionChanged enables the action only
 * when the first selected element is an ITabular and remembers it. run asks ViewRecycler for a
 * TableView bound to that dataset and gives it a model wrapping the dataset's table data model.
 */
package ncsa.gis.ui.tableview.actions;

import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.actions.models.TableViewModel;
import ncsa.gis.ui.tableview.views.TableView;
import ncsa.gis.ui.types.ViewRecycler;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/*
 * Action for Opening a tabular dataset in a tabular view
 */
public class ShowTable extends MultiTypeAction {
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Set by selectionChanged. run returns early while it is null.
	 */
	ITabular target;
	public ShowTable(){
		super();
	}
	
	public void run(IAction action) {
		IWorkbenchWindow window = getWindow();
		try {
			TableView tableView = null;
			if (target == null) return;
			
			ITabular currentDataset = target;
			// ViewRecycler receives the dataset along with the view id.
			IViewPart vPart = ViewRecycler.getInstance().showView(window, "ncsa.gis.ui.tableview.views.TableView", currentDataset);
			if (vPart instanceof TableView){
				tableView = (TableView) vPart;
			}

			ITableDataModel tdm = currentDataset.getTableDataModel();
			TableViewModel tvm = new TableViewModel(tdm);
			// The view's title comes from the table data model's friendly name. The source is set
			// after the model.
			tableView.setModel(tdm.getFriendlyName(),tvm);
			tableView.setSource(currentDataset);
			
		} catch (PartInitException e) {
			logger.error(e);
		}
	}

	/**
	 * Only the first element of the selection is considered. Further elements are ignored.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		IStructuredSelection sel = (IStructuredSelection) selection;
		Object obj = sel.getFirstElement();
		if (obj instanceof ITabular){
			action.setEnabled(true);
			target = (ITabular) obj;
		}else {
			action.setEnabled(false);
			target = null;
		}		
	}

}
