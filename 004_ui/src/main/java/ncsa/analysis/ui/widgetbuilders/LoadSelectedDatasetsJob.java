package ncsa.analysis.ui.widgetbuilders;

import java.util.ArrayList;
import java.util.List;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.builders.Messages;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.gis.Dataset;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Loads the datasets chosen in the dataset search (their ids, or datasets already loaded) and
 * hands them to the parameter, on the display thread; the parameter's field, if any, then checks
 * its value again.
 */
public class LoadSelectedDatasetsJob extends Job {

	private final Logger logger = Logger.getLogger(getClass());

	private final Object[] selected;
	private final ParameterNode parameterNode;
	private final BindableFormField field;

	/**
	 * @param selected the chosen items; null when the search was cancelled
	 * @param field the field showing the parameter, or null
	 */
	public LoadSelectedDatasetsJob(Object[] selected, ParameterNode parameterNode, BindableFormField field) {
		super(Messages.getString("ParameterNodeChoicesBuilder.loadingDataset")); //$NON-NLS-1$
		this.selected = selected;
		this.parameterNode = parameterNode;
		this.field = field;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (selected == null)
			return Status.OK_STATUS;
		Scenario scenario = parameterNode.getAnalysisNode().getUseCase().getScenario();
		final List<Dataset> datasets = new ArrayList<Dataset>();
		monitor.beginTask(getName(), selected.length);
		try {
			for (Object item : selected) {
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				if (item instanceof Dataset) {
					datasets.add((Dataset) item);
					monitor.worked(1);
				} else if (item instanceof DatasetId) {
					datasets.add(RepositoryManager.getInstance().retrieveDataset((DatasetId) item,
							new SubProgressMonitor(monitor, 1), scenario));
				}
			}
		} catch (DatasetCreationException e) {
			logger.error("Failed to load the chosen dataset", e); //$NON-NLS-1$
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e);
		} finally {
			monitor.done();
		}

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				parameterNode.acceptDatasets(datasets.toArray(new Dataset[datasets.size()]));
				if (field != null && field.getControl() != null && !field.isDisposed())
					field.validate();
			}
		});
		return Status.OK_STATUS;
	}
}
