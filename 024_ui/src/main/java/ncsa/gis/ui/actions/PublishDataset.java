package ncsa.gis.ui.actions;

import java.io.IOException;
import java.util.Iterator;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.Repository;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.jobs.PublishDatasetJob;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.wizards.chooserepository.ChooseRepositoryWizard;
import ncsa.gis.ui.wizards.publishdataset.PublishDatasetWizard;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.geotools.data.DataUtilities;
import org.geotools.data.FeatureSource;

/**
 * Publishes selected datasets, dataset properties or map layers to a repository. With several
 * elements selected, one repository is chosen for all of them. A single element goes through
 * PublishDatasetWizard, which offers renaming and filtering.
 */
public class PublishDataset 
extends MultiTypeAction {
	private final Logger logger = Logger.getLogger(getClass());

	private IStructuredSelection selection;

	public PublishDataset() {
		super();
	}

	public void run(IAction action) {
		if (selection == null || selection.isEmpty())
			return;

		// The selection is non-empty here, so next() cannot throw.
		Iterator it = selection.iterator();
		Object o = it.next();

		// With more than one element there is one target repository for all of them, and no
		// renaming or filtering.
		if (it.hasNext()) {
			ChooseRepositoryWizard wizard = new ChooseRepositoryWizard();
			wizard.setPrompt(Messages.getString("PublishDataset.selectRepositoryPublishPrompt")); //$NON-NLS-1$
			wizard.setIngestOnly(true);
			WizardDialog dialog = new WizardDialog(getShell(), wizard);
			if (dialog.open() == WizardDialog.CANCEL)
				return;

			Repository repo = wizard.getRepository();

			// An element that cannot be resolved gives null; publishDataset logs it and the
			// remaining elements are still published.
			for (Object obj : selection) {
				Dataset dataset = getDatasetToPublish(obj);

				publishDataset(repo, dataset);
			}

			return;
		}

		/**
		 * Single selection mode.
		 * 
		 * Select which repository to which this dataset will be published.
		 */		

		PublishDatasetWizard wizard = new PublishDatasetWizard(o);
		wizard.setIngestOnly(true);
		
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		
		if (dialog.open() == WizardDialog.CANCEL)
			return;

		Repository repo = wizard.getRepository();
		String newName = wizard.getNewName();
		Dataset dataset = getDatasetToPublish(o, wizard.isUseFilter(), newName);
		if (dataset == null) {
			logger.error("Dataset is null -- could not be loaded for publishing");
			return;
		}
		// Saved so that the rename lasts only until the publishing job ends, after which the
		// original name is set back.
		String originalName = dataset.getFriendlyName();

		// Dataset renaming, if requested
		if (newName != null && newName.length() > 0)
			dataset.setFriendlyName(newName);

		// Perform the insertion, and wait for it while the new name holds

		Job job = publishDataset(repo, dataset);
		if (job != null)
			TaskManager.getInstance().joinJob(job);

		// Change dataset's name back
		dataset.setFriendlyName(originalName);
	}
	
	/**
	 * Only a repository that implements DatasetIngestor receives the dataset. A null dataset or
	 * any other repository is logged and skipped, and gives no job.
	 */
	private Job publishDataset(Repository repo, Dataset dataset) {
		if (dataset == null) {
			logger.error("Dataset is null -- could not be loaded for publishing");
			return null;
		}

		// Insert the dataset to the repository via a job
		if (repo instanceof DatasetIngestor) {
			DatasetIngestor ingestor = (DatasetIngestor) repo;

			PublishDatasetJob job = new PublishDatasetJob(dataset, ingestor);

			TaskManager.getInstance().scheduleJob(job);
			return job;
		} else
			logger.error("repository must be a DatasetIngestor");			
		return null;
	}
	
	/**
	 * Resolves a selected element to a Dataset. A map layer gives its dataset, and properties are
	 * looked up in the registry. Returns null for anything else.
	 */
	private Dataset getDatasetToPublish(Object o) {
		// A map layer publishes its dataset
		if (o instanceof GISMapLayer)
			o = ((GISMapLayer) o).getDataset();

		// Dataset properties are resolved to the dataset through the registry
		if (o instanceof DatasetProperties) {
			DatasetProperties properties = (DatasetProperties) o;
			DatasetResultTask task = Registry.getInstance().findDataset(properties.getDatasetUniqueId());
			// Blocks the calling thread until the retrieval job ends, because the dataset is
			// needed at once.
			TaskManager.getInstance().launchJobAndWait(task, "Retrieving dataset");
			o = task.getDataset();
		}

		if (o instanceof AbstractDataset)
			return (AbstractDataset) o;
		else if (o instanceof Dataset)
			return (Dataset) o;

		return null;
	}

	/**
	 * With doFilter, a map layer is copied into a new FeatureDataset. The copy holds only the
	 * features matching the layer's query, the new name, a clone of the style, and the layer's
	 * geometry type and type id. Without doFilter, the layer's own dataset is returned.
	 */
	private Dataset getDatasetToPublish(Object o, boolean doFilter, String newName) {
		if (o instanceof GISMapLayer) {
			GISMapLayer gisml = (GISMapLayer) o;

			if (doFilter) {
				FeatureDataset fd = new FeatureDataset();
				fd.setFeatureGeometryType(gisml.getDataset().getFeatureGeometryType());
				fd.setFriendlyName(newName);
				fd.setStyle(gisml.getDataset().getStyleClone());
				fd.setTypeId(gisml.getDataset().getTypeId());

				FeatureSource fs = null;
				try {
					// If reading the features throws IOException, no dataset is returned.
					fs = DataUtilities.source(gisml.getFeatureSource().getFeatures(gisml.getQuery()));				
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				fd.setFeatureSource(fs);

				return fd;
			}
			else {
				return gisml.getDataset();
			}
		}

		return getDatasetToPublish(o);
	}

	/**
	 * Enabled only when every element is a Dataset, DatasetProperties or GISMapLayer. Any other
	 * element leaves the action disabled and the selection cleared.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(false);
		this.selection = null;

		if (selection.isEmpty())
			return;

		IStructuredSelection structSel = (IStructuredSelection) selection;

		Iterator iter = structSel.iterator();

		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof Dataset  ||
				element instanceof DatasetProperties ||
				element instanceof GISMapLayer)
				continue;

			return;
		}

		this.selection = structSel;

		action.setEnabled(true);
	}
}
