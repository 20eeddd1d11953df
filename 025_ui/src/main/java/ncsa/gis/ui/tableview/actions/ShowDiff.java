/*
 * Opens a table view showing the differences between a selected tabular dataset and a second
 * tabular dataset chosen in a wizard. selectionChanged records the first selected ITabular as the
 * primary dataset and, when present, a second one to preset in the wizard. run passes both to the
 * wizard. The wizard's result and checked fields are combined with the primary model in a
 * DiffTableDataModel, which is set on a recycled TableView for the primary dataset.
 */
package ncsa.gis.ui.tableview.actions;

import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.actions.models.DiffTableDataModel;
import ncsa.gis.ui.actions.models.TableViewModel;
import ncsa.gis.ui.tableview.views.TableView;
import ncsa.gis.ui.tableview.wizards.diff.DiffConfigurationWizard;
import ncsa.gis.ui.types.ViewRecycler;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.wizards.SimpleWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/*
 * Uses the selected tabular dataset in the datset view, obtains a second 
 * tabular dataset from a wizard, and then show a table with a special ITableDataModel
 *  that implements the diff. 
 */
public class ShowDiff extends MultiTypeAction {
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Both fields are set only by selectionChanged, so run works on whatever the last selection
	 * event recorded.
	 */
	ITabular target;
	ITabular secondTarget;
	
	public void run(IAction action) {
		IWorkbenchWindow window = getWindow();
		try {
			DiffConfigurationWizard wizard = new DiffConfigurationWizard();
			wizard.setPrimaryDataset(target.getTableDataModel().getSourceDataset());
			if (secondTarget != null){
				wizard.setSecondDataset(secondTarget.getTableDataModel().getSourceDataset());
			}
			// Three outcomes follow: a canceled wizard returns silently, an ITabular result is
			// used as the comparison side, and any other result shows an error dialog.
			Object wResult = SimpleWizard.runWith(wizard);
			if (SimpleWizard.wasCanceled(wResult)){
				return;
			}
			
			ITabular diffTabularDataset = null;
			if (wResult instanceof ITabular){
				diffTabularDataset = (ITabular) wResult;
			}
			else {
				logger.error("Secondary dataset not tabular");
				ErrorMessage.showSimpleErrorDlg(getView(), Messages.getString("ShowDiff.secondaryWrongType"),Messages.getString("ShowDiff.couldNotDiff"));
				return;
			}
			// The fields checked in the wizard are handed to the diff model.
			String diffFields[] = wizard.getCheckedFields();	
			TableView table1View = null;
			if (target == null) return;
			// The diff model uses the primary selection's rows first and the wizard's result
			// second.
			ITabular primaryDataset = target;
			
			// ViewRecycler is keyed by the primary dataset.
			IViewPart tableView = ViewRecycler.getInstance().showView(window, "ncsa.gis.ui.tableview.views.TableView", primaryDataset);
			if (tableView instanceof TableView){
				table1View = (TableView) tableView;
			}

			ITableDataModel primaryTableModel = primaryDataset.getTableDataModel();		
			// The primary model is the first argument and the wizard's dataset the second.
			DiffTableDataModel diffModel = new DiffTableDataModel(primaryTableModel, diffTabularDataset.getTableDataModel(), diffFields);
			TableViewModel tvm = new TableViewModel(diffModel);
			// The view gets the new model first and then its source dataset, which is the primary
			// one and not the diff.
			table1View.setModel(primaryTableModel.getFriendlyName(),tvm);
			table1View.setSource(primaryDataset);
			
		} catch (PartInitException e) {
			logger.error(e);
		}
	}

	/**
	 * For example, selecting [A, B] with both tabular gives target A and secondTarget B. Selecting
	 * [A, text] gives secondTarget null. A non-tabular first element disables the action.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		IStructuredSelection sel = (IStructuredSelection) selection;
		Object obj = sel.getFirstElement();
		if (obj instanceof ITabular){
			action.setEnabled(true);
			target = (ITabular) obj;
			secondTarget = null;
			if (sel.size() > 1){
				Object two = sel.toList().get(1);
				if (two instanceof ITabular){
					secondTarget = (ITabular) two;
				}
			}
		}else {
			action.setEnabled(false);
			target = null;
		}		
	}

}
