package ncsa.gis.ui.actions;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.ScenarioDatasetProperties;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.tasks.LoadScenarioTask;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.TaskCompleteListener;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.tasks.RenderScenarioTask;
import ncsa.gis.ui.views.ScenariosView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action for a selected ScenarioDatasetProperties: it loads the scenario behind it as a job, then
 * renders it. It can be contributed to objects or to views.
 */
public class LoadScenario implements IObjectActionDelegate, IViewActionDelegate {
	private DatasetProperties properties;

	public LoadScenario() {
		super();
	}

	public void init(IViewPart view) {
	}
	
	/**
	 * @see IObjectActionDelegate#setActivePart
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// The action stays disabled until selectionChanged has stored a scenario dataset, so run
		// does nothing before then.
		if (properties == null)
			return;

		IWorkbenchWindow window = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		loadScenario(properties.getDatasetUniqueId(), window);
	}

	/**
	 * This happens in two stages. The load job's completion listener refreshes ScenariosView and
	 * then launches a separate render job. win must be non-null, because the listener uses it
	 * after this method returns.
	 */
	public void loadScenario(DatasetId datasetId, final IWorkbenchWindow win) {
		/**
		 * Initiate job to retrieve Scenario from specified dataset, then
		 * render the result.
		 */
		final LoadScenarioTask task = new LoadScenarioTask(datasetId);

		/*
		 * Add a task-completion listener which renders the scenario
		 * once the load scenario task has completed.
		 */
		task.addTaskCompleteListener(new TaskCompleteListener() {
			// The status is not checked; a null result means the load did not succeed, and then
			// nothing is selected or rendered.
			public void taskComplete(int status) {
				Scenario scenario = task.getResultScenario();
				if (scenario == null)
					return;

				// Add it to the scenarios view

				ScenariosView scenariosView = (ScenariosView) win.getActivePage().findView(ScenariosView.ID);

				// The scenarios view may not be open on the active page; then the scenario is only
				// rendered.
				if (scenariosView != null) {
					scenariosView.refresh();
					scenariosView.setSelectedScenario(scenario);
				}

				// Render it

				RenderScenarioTask renderTask = new RenderScenarioTask(scenario, win);
				TaskManager.getInstance().launchJobFrom(renderTask, "Rendering scenario");
			}
		});

		// Initiate the job to retrieve the scenario from the specified dataset ID

		TaskManager.getInstance().launchJobFrom(task, "Loading scenario");
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Disabled first so that every early return leaves the action off.
		action.setEnabled(false);

		if (selection.isEmpty()) {
			properties = null;
			return;
		}

		// Only the first element counts; the rest of a multiple selection is ignored.
		Object element = ((IStructuredSelection) selection).getFirstElement();

		if (element instanceof ScenarioDatasetProperties) {
			properties = (DatasetProperties) element;
			action.setEnabled(true);
		} else
			properties = null;
	}

}
