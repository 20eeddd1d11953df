/*
 * Imports an analysis workflow that was exported to XML, using a file page and a scenario page. On
 * finish the file is deserialized into a new UseCase. The workflow gets the scenario chosen on the
 * second page. If none is chosen, a new scenario is built from the workflow's region of interest
 * and a name the user types, then registered with the scenario manager. The analysis view is then
 * opened in the active workbench page and given the workflow. Failures are logged and reported in
 * an error dialog.
 */
package ncsa.analysis.ui.wizards.importusecase;

import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.analysis.ui.views.PrototypeAnalysisView;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.wizards.selectscenario.SelectScenarioMainPage;
import ncsa.tools.common.exceptions.DeserializationException;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ImportUseCaseWizard extends Wizard implements IImportWizard {

	private final Logger logger = Logger.getLogger(this.getClass());

	private IWorkbench workbench;
	private ImportUseCaseMainPage mainPage;
	private SelectScenarioMainPage scenarioPage;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	@Override
	public void addPages() {
		mainPage = new ImportUseCaseMainPage(Activator.getDefault());
		addPage(mainPage);
		
		scenarioPage = new SelectScenarioMainPage(Activator.getDefault(), true);
		addPage(scenarioPage);
	}

	/**
	 * Finish is enabled as soon as the path text is non-empty; whether the file exists or parses
	 * is only found out in performFinish.
	 */
	@Override
	public boolean canFinish() {
		if ((mainPage.getFilePath() == null) || mainPage.getFilePath().equals("")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean performFinish() {

		String path = mainPage.getFilePath();
		UseCase uc = new UseCase();

			try {
				XmlUtils.deserializeUserFacingBeanFromFile(path, uc);
			} catch (DeserializationException e) {
				logger.error("Failed to import Analysis Workflow", e);
				ErrorMessage.showSimpleErrorDlg(getShell(), "Failed to Export Analysis Workflow", e.getMessage());
				// Returning true closes the wizard after the error dialog instead of leaving the
				// user on the pages.
				return true;
			}

		Scenario s = scenarioPage.getScenario();

		// No scenario from the selection page means a new one is built, seeded with the imported
		// workflow's region of interest.
		if (s == null) {
			s = new Scenario();
			s.setRegionOfInterest(uc.getRoi());
			
			InputDialog dialog = new InputDialog(getShell(), "Scenario Name", "Name", "Imported UseCase", null);
			// Cancelling here ends the wizard before addScenario, so nothing is registered and no
			// view is opened.
			if (dialog.open() == Dialog.CANCEL) {
				return true;
			}
			s.setName(dialog.getValue());
			ScenarioManager.getScenarioManager().addScenario(s);
		}

		uc.setScenario(s);

		// Relies on the workbench having an active window and page when Finish is pressed.
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		try {
			PrototypeAnalysisView view = (PrototypeAnalysisView) page.showView(PrototypeAnalysisView.ID);
			view.setUseCase(uc);
		} catch (PartInitException e) {
			logger.error("Failed to open analysis view", e);
			ErrorMessage.showSimpleErrorDlg(getShell(), "Failed to Open Analysis View", e.getMessage());
			return true;
		}

		return true;
	}
}
