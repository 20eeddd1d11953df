/*
 * Publishes the rows selected in a table view as a new dataset. run checks that the selection
 * holds selected dataset items and that the model has columns. It then runs the publish wizard to
 * get a target repository and a name, builds the new dataset from the selection, and schedules a
 * publish job.
 */
package ncsa.gis.ui.tableview.actions;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.Repository;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.jobs.PublishDatasetJob;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.actions.models.TableViewModel;
import ncsa.gis.ui.tableview.views.TableView;
import ncsa.gis.ui.wizards.publishdataset.PublishDatasetWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewPart;

public class SaveSelection extends MultiTypeAction {
	
	private final Logger logger = Logger.getLogger(getClass());
	public void run(IAction action) {
		IViewPart view = getView();
		if (view instanceof TableView){
			TableView tv = (TableView) view;
			TableViewModel model = tv.getModel();			
			IStructuredSelection sel = (IStructuredSelection) tv.getSelection();
			Object firstSel = sel.getFirstElement();
			// Only the first selected element is examined. Anything other than
			// SelectedDatasetItems, including an empty selection, stops the action with a logged
			// error.
			if (!(firstSel instanceof SelectedDatasetItems)){
				logger.error("Can not publish when nothing is selected...");
				return;
			}
			SelectedDatasetItems sds = (SelectedDatasetItems) firstSel;
			// With no model or zero columns the action returns without showing the wizard.
			if (model != null && model.getColumnCount() > 0){
				PublishDatasetWizard pdw = new PublishDatasetWizard(model.getSourceDataset(), false,Messages.getString("SaveSelection.filtered"));
				WizardDialog dialog = new WizardDialog(getShell(), pdw);
				int rc = dialog.open();
				// Cancel ends the action before any dataset is created.
				if (rc == Dialog.CANCEL) return;
				Repository rep = pdw.getRepository();
				String name = pdw.getNewName();
				
				Dataset source = model.getSourceDataset();
				Dataset ds;
				try {
					// Assumes the source dataset implements ITabular. A DatasetCreationException
					// is logged, and nothing is published.
					ds = (Dataset) ((ITabular) source).newFromSelected(sds);
					ds.setFriendlyName(name);
					publishDataset(rep, ds);
				} catch (DatasetCreationException e) {
					logger.error(e);
				}
			}
		}
	}
	
	/**
	 * Publishing happens only for repositories that are DatasetIngestors, by scheduling a
	 * PublishDatasetJob through the TaskManager. A null dataset or any other repository type is
	 * logged and skipped.
	 */
	private void publishDataset(Repository rep, Dataset ds) {
        if (ds == null) {
        	logger.error("Dataset is null -- could not be loaded for publishing");
            return ;
        }

        if (rep instanceof DatasetIngestor) {
            DatasetIngestor ingestor = (DatasetIngestor) rep;
            PublishDatasetJob job = new PublishDatasetJob(ds,ingestor);
            TaskManager.getInstance().scheduleJob(job);
        } else {
        	logger.error("repository must be a DatasetIngestor");
        }

    }

	public void selectionChanged(IAction action, ISelection selection) {		
	}

}
