package ncsa.gis.ui.actions;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.wizards.export.ExportDatasetWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Brings up a wizard for exporting datasets.
 */
public class ExportDataset extends MultiTypeAction {

    private final Logger logger = Logger.getLogger(this.getClass());
    private Object object;
    private Dataset dataset;

	public ExportDataset() {
		
	}
	
	public void run(IAction iAction) {
		// object is set only in selectionChanged, so nothing happens before a selection.
		if (object == null) {
			return;
		}
		
		// Obtain the actual dataset object to be exported
		extractDataset();
		// extractDataset has already logged the failure and shown it to the user, so run just
		// stops.
		if (dataset == null) {
			return;
		}
		
		// Bring up the export dataset wizard with this dataset
		ExportDatasetWizard wiz = new ExportDatasetWizard(dataset);
		WizardDialog dlg = new WizardDialog(getView().getSite().getShell(), wiz);
		dlg.open();
	}

	public void selectionChanged(IAction action, ISelection s) {
		action.setEnabled(false);
		if (s.isEmpty()) {
			action.setEnabled(false);
			return;
		}
		
		// Hang on to the selected object and the selection
		// presumably the user will only select one simple object
		// from the scenarios view for this
		IStructuredSelection sel = (IStructuredSelection)s;
		object = sel.getFirstElement();
		// Exactly one non-null element is required. A multi-selection disables the action,
		// although object already holds its first element.
		if (sel.size() > 1 || object == null) {
			action.setEnabled(false);
			return;
		}
		
		// We support datasets of various types including MapLayers and
		// Dataset Properties
		action.setEnabled(true);
	}
	
	/**
	 * The checks run in order and a later match wins, so a Dataset object overrides anything set
	 * above. DatasetProperties are resolved through the registry by unique id.
	 */
	private void extractDataset() {
		dataset = null;
		if (object instanceof GISMapLayer) {
			dataset = ((GISMapLayer)object).getDataset();
		} 
		if (object instanceof DatasetProperties) {
		    DatasetProperties props = (DatasetProperties)object;
		    DatasetResultTask task = Registry.getInstance().findDataset(props.getDatasetUniqueId());
	        // This waits so that task.getDataset() is read only after the retrieval job has
	        // finished.
	        TaskManager.getInstance().launchJobAndWait(task, "Retrieving dataset");
		    dataset = task.getDataset();
		}
		if (object instanceof Dataset) {
			dataset = (Dataset)object;
		}
		if (dataset == null) {
			String msg = "Dataset is null -- could not be loaded for export";
			logger.error(msg);
			ErrorMessage.showSimpleErrorDlg(getView(), "Unable to Export", msg);
		}
	}
	
}
