/*
 * Shows the collection dataset held by the details view as a table. selectionChanged takes the
 * dataset from the active part only when that part is the collection dataset details view,
 * enabling the action if it holds one. run, for a tabular dataset, gets a table view from
 * ViewRecycler keyed by that dataset. It then wraps the dataset's table data model in a view model
 * titled with the model's friendly name and sets the dataset as the table's source.
 */
package ncsa.gis.collectiondataset.ui.actions;

import ncsa.gis.collectiondataset.ui.views.CollectionDatasetDetailsView;
import ncsa.gis.datasets.CollectionDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.actions.models.TableViewModel;
import ncsa.gis.ui.tableview.views.TableView;
import ncsa.gis.ui.types.ViewRecycler;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class ShowCollectionTable extends MultiTypeAction {
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Copied from the details view on each selection change; when it is null, run returns without
	 * opening anything.
	 */
	private CollectionDataset dataset;

	public void run(IAction arg0) {
		IWorkbenchWindow window = getWindow();

		try {
			TableView tv = null;
			if (dataset == null)
				return;

			if (dataset instanceof ITabular) {
				ITabular collectionDataset = (ITabular) dataset;

				IViewPart viewObj = ViewRecycler.getInstance().showView(
						window, "ncsa.gis.ui.tableview.views.TableView", collectionDataset);

				if (viewObj instanceof TableView)
					tv = (TableView) viewObj;

				ITableDataModel model = collectionDataset.getTableDataModel();
				TableViewModel tvModel = new TableViewModel(model);
				tv.setModel(model.getFriendlyName(), tvModel);
				tv.setSource(collectionDataset);
			}
		} catch (PartInitException ex) {
			logger.error(ex);
		}
	}

	public void selectionChanged(IAction action, ISelection sel) {
		IViewPart view = getView();
		// Disabled first, so a selection coming from any other part turns the action off.
		action.setEnabled(false);

		if (view instanceof CollectionDatasetDetailsView) {
			CollectionDatasetDetailsView cdv = (CollectionDatasetDetailsView) view;
			dataset = cdv.getDataset();
			action.setEnabled(dataset != null);
		}
	}
}
