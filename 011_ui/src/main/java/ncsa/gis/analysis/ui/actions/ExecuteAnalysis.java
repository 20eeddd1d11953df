/*
 * Object-contribution action that opens the analysis wizard for the scenario last chosen in a
 * structured selection. The workbench calls selectionChanged to record the scenario and
 * setActivePart to record the part whose shell parents every dialog; run needs both. If the
 * scenario is not yet realized, run starts its realize job, shows the job in a progress dialog and
 * waits with a busy cursor until the job ends before opening the wizard.
 */
package ncsa.gis.analysis.ui.actions;

import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.executeanalysis.ExecuteAnalysisWizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class ExecuteAnalysis implements IObjectActionDelegate {
	private Scenario scenario;
	private IWorkbenchPart targetPart;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	@Override
	public void run(IAction action) {
		
		// Without a selected scenario there is nothing to run against.
		if ( scenario == null) return;
		
		if ( ! scenario.isRealized() ) {
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			final Job realizeProjectJob = scenario.realizeProject();
			progressService.showInDialog(targetPart.getSite().getShell(), realizeProjectJob);
			try {
				progressService.busyCursorWhile(new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InterruptedException {
						// busyCursorWhile runs this runnable off the UI thread, so joining here
						// waits for the realize job without freezing the UI.
						realizeProjectJob.join();
					}
				});
			} catch (InvocationTargetException e) {
				// If the wait fails or is interrupted, the wizard is not opened.
				return;
			} catch (InterruptedException e) {
				return;
			}
		}
		
		ExecuteAnalysisWizard execAnWiz = new ExecuteAnalysisWizard(scenario);
		WizardDialog dialog = new WizardDialog(targetPart.getSite().getShell(), execAnWiz);
		if ( dialog.open() == WizardDialog.CANCEL ) {
			return;
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The selection must be structured and its first element must be a Scenario; an empty
		// selection yields null, which run treats as nothing to do.
		this.scenario = (Scenario)((IStructuredSelection)selection).getFirstElement();
	}

}
