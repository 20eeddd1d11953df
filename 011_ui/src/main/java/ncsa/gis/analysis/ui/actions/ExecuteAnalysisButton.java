/*
 * Action usable as a view, object or window delegate that runs an analysis on a scenario. Each
 * init variant and setActivePart only records the shell that parents dialogs, so one of them must
 * be called before run. run prefers the scenario manager's current selection and falls back to a
 * scenario-picking wizard. It then realizes the scenario if needed, waiting with a busy cursor,
 * and finally opens the analysis wizard.
 */
package ncsa.gis.analysis.ui.actions;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.executeanalysis.ExecuteAnalysisWizard;
import ncsa.gis.ui.wizards.selectscenario.SelectScenarioWizard;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class ExecuteAnalysisButton implements IViewActionDelegate, IObjectActionDelegate, IWorkbenchWindowActionDelegate {
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Parent shell for every dialog this action opens; set by init or setActivePart.
	 */
	private Shell shell;
	/**
	 * run overwrites this at its start from the scenario manager, so the value stored by
	 * selectionChanged is not the one run acts on.
	 */
	private Scenario scenario;
	
	@Override
	public void run(IAction action) {
		
		//Use the scenario currently selected in the scenario manager, 
		//otherwise let the user pick one
		scenario = ScenarioManager.getScenarioManager().getSelectedScenario();
		
		// If the manager has no selection, the user picks a scenario, and cancelling ends the
		// action.
		if(scenario == null){
			SelectScenarioWizard selectWiz = new SelectScenarioWizard();
			if ( new WizardDialog(shell, selectWiz).open() == WizardDialog.CANCEL ) {
				return;
			}
			scenario = selectWiz.getScenario();
		}
		// The selection wizard can still finish without a scenario, so this is checked again.
		if(scenario == null){	
			return;
		}
		
		if ( ! scenario.isRealized() ) {
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			final Job realizeProjectJob = scenario.realizeProject();
			// The realize job's progress is shown in a dialog parented to the same shell.
			progressService.showInDialog(shell, realizeProjectJob);
			try {
				progressService.busyCursorWhile(new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InterruptedException {
						realizeProjectJob.join();
					}
				});
			} catch (InvocationTargetException e) {
				// A failed realization is logged, and the analysis wizard is not opened for the
				// unrealized scenario.
				logger.error("Realizing the project failed", e);
				return;
			} catch (InterruptedException e) {
				// An interrupted wait ends the action without a message.
				return;
			}
		}
			
		ExecuteAnalysisWizard execAnWiz = new ExecuteAnalysisWizard(scenario);
		WizardDialog dialog = new WizardDialog(shell, execAnWiz);			
		if ( dialog.open() == WizardDialog.CANCEL ) {
			return;
		}
	
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		 IStructuredSelection ss = ( IStructuredSelection ) selection;
		 
		// An empty selection clears the scenario; a first element that is not a Scenario leaves
		// the previous value in place.
		if( ss.isEmpty()) {
			scenario = null;
			return;
		}

		if( ss.getFirstElement() instanceof Scenario)
		 scenario = (Scenario)ss.getFirstElement();
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		logger.debug("Initializing...");
		shell = targetPart.getSite().getShell();
	}

	@Override
	public void init(IViewPart view) {
		logger.debug("Initializing...");
		shell = view.getSite().getShell();
	}

	@Override
	public void dispose() {
	
	}

	@Override
	public void init(IWorkbenchWindow window) {
		// For a window-level contribution, the shell comes from the workbench window.
		shell = window.getShell();
	}

}
