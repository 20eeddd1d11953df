/*
 * Publishes the scenario held by the scenario manager to a repository picked through a wizard.
 * Before asking for the repository, run sets a timestamped PNG path under the cache temp directory
 * as the scenario's screenshot. It then saves the renderer state and exports the renderer window
 * to that path, so the image is written before the scenario is wrapped in a ScenarioDataset with a
 * fresh DatasetId. That dataset is handed to a PublishDatasetJob. The scenario field is shared by
 * run and saveRendererState.
 */
package ncsa.gis.ui.actions;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import ncsa.gis.DatasetIngestor;
import ncsa.gis.Repository;
import ncsa.gis.datasets.ScenarioDataset;
import ncsa.gis.jobs.PublishDatasetJob;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.tasks.RenderScenarioTask;
import ncsa.gis.ui.views.RendererView;
import ncsa.gis.ui.wizards.chooserepository.ChooseRepositoryWizard;
import ncsa.tools.common.util.PathUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class PublishScenario extends MultiTypeAction {
	private final Logger logger = Logger.getLogger(getClass());
	
	private Scenario scenario;

	public PublishScenario() {
		super();
	}

	public void run(IAction action) {
		// The scenario comes from the scenario manager, not the last selection, so the value
		// stored by selectionChanged is overwritten here.
		scenario = ScenarioManager.getScenarioManager().getSelectedScenario();

		if (scenario == null)
			return;

		/**
		 * Before selecting the target repository, export the rendered scenario
		 * to a PNG.
		 */

		File tmpDir = RepositoryManager.getInstance().getCacheTempDir();

		URI uri = null;

		try {
			/**
			 * Save screenshot to file, set this as the scenario screenshot.
			 */

			URI dir = PathUtils.concatenate(tmpDir.toURI(), "screenshots");
			// The current time in milliseconds names the file, giving names like
			// screenshot_<millis>.png in the screenshots directory.
			long time = System.currentTimeMillis();
			new File(dir).mkdirs();
			uri = PathUtils.concatenate(dir, "screenshot_" + time + ".png"); 

			scenario.setScreenShot(new File(uri));
		} catch (URISyntaxException e) {
			logger.error("couldn't get screenshot:  URI syntax exception for temp file", e);
		}

		// Runs before the wizard opens, so the renderer state and image are saved even if the user
		// then cancels.
		saveRendererState(uri);

		ChooseRepositoryWizard wizard = new ChooseRepositoryWizard();
		wizard.setPrompt(Messages.getString("PublishScenario.publishScenarioPrompt")); //$NON-NLS-1$
		wizard.setIngestOnly(true);
		
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		
		if (dialog.open() == WizardDialog.CANCEL)
			return;

		Repository repo = wizard.getRepository();

		ScenarioDataset dataset = new ScenarioDataset();
		dataset.setScenario(scenario);
		dataset.setFriendlyName(scenario.getName());
		// Fixed schema type id set on every published scenario dataset.
		dataset.setTypeId("ncsa.gis.schemas.Scenarios.v.1.0");
		dataset.setDataId(new DatasetId());
		
		// Insert the dataset to the repository via a job
		if (repo instanceof DatasetIngestor) {
			DatasetIngestor ingestor = (DatasetIngestor) repo;

			PublishDatasetJob job = new PublishDatasetJob(dataset, ingestor);

			TaskManager.getInstance().scheduleJob(job);
		} else
			logger.error("repository must be a DatasetIngestor");
	}
	
	/**
	 * Save the renderer state, and then export the render window to a PNG.
	 */
	private void saveRendererState(URI uri) {
		// The render task is built only to locate the renderer view for this scenario and window;
		// it is not launched.
		RenderScenarioTask task = new RenderScenarioTask(scenario, getWindow());
		
		RendererView view = task.findView();
		
		if (view != null) {
			view.saveRendererState();
			
			/**
			 * Export the image being drawn to the renderer screen to a PNG
			 * (only if there is a renderer open).
			 */
			view.exportRenderWindowToImage(new File(uri).getAbsolutePath(), "png");
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(false);
		
		if (selection.isEmpty()) {
			scenario = null;
			return;
		}
		
		Object o = ((IStructuredSelection) selection).getFirstElement();

		if (o instanceof Scenario) {
			scenario = (Scenario) o;
			action.setEnabled(true);
		}
	}
}
