/*
 * Starts a new analysis for a scenario. run takes the scenario selected in ScenarioManager, or
 * asks for one through a wizard. It then makes sure the scenario's project is realized by waiting
 * on the realize job under a busy cursor, and finally opens the analysis selection wizard. Every
 * dialog uses the shell from whichever of init or setActivePart the workbench called last, so one
 * of them must run before run.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.ui.wizards.selectanalysis.SelectAnalysisWizard;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.selectscenario.SelectScenarioWizard;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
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

/**
 * This class executes a new analysis (begins to select the analysis to
 * execute), based on the scenario that is currently selected.
 */
public class ExecuteNewAnalysisButton implements IViewActionDelegate,
    IObjectActionDelegate, IWorkbenchWindowActionDelegate {
  private final Logger logger = Logger.getLogger(getClass());

  /**
   * Filled by selectionChanged, but run overwrites it with the manager's selected scenario before
   * using it.
   */
  private Scenario s;

  private Shell shell;

  public void run(IAction action) {
    // Try to get the selected project
    s = ScenarioManager.getScenarioManager().getSelectedScenario();
    // The user is asked only when the manager has no selected scenario; cancelling the wizard ends
    // run.
    if (s == null) {
      SelectScenarioWizard ssw = new SelectScenarioWizard();
      WizardDialog wd = new WizardDialog(shell, ssw);
      if (wd.open() == Window.CANCEL) {
        return;
      }
      s = ssw.getScenario();
    }
    // The wizard can finish without giving a scenario, so the check is repeated.
    if (s == null) {
      return;
    }
    if (!s.isRealized()) {
      IProgressService ps = PlatformUI.getWorkbench().getProgressService();
      // realizeProject returns a job. showInDialog shows its progress, and busyCursorWhile blocks
      // until join returns, so the analysis wizard opens only on a realized project.
      final Job j = s.realizeProject();
      ps.showInDialog(shell, j);
      try {
        ps.busyCursorWhile(new IRunnableWithProgress() {
          public void run(IProgressMonitor monitor) throws InterruptedException {
            j.join();
          }
        });
      } catch (InvocationTargetException e) {
        this.logger.error("Realizing the project failed", e);
        return;
      } catch (InterruptedException e) {
        return;
      }
    }
    SelectAnalysisWizard saw = new SelectAnalysisWizard(s);
    WizardDialog wd = new WizardDialog(shell, saw);
    // The page area is set to 750 by 350 pixels before the dialog opens.
    wd.setPageSize(750, 350);
    if (wd.open() == Window.CANCEL) {
      return;
    }
  }

  public void selectionChanged(IAction action, ISelection selection) {
    IStructuredSelection ss = (IStructuredSelection) selection;
    // An empty selection clears s, while a first element that is not a Scenario leaves the
    // previous value in place.
    if (ss.isEmpty()) {
      s = null;
      return;
    }
    if (ss.getFirstElement() instanceof Scenario) {
      s = (Scenario) ss.getFirstElement();
    }
  }

  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    this.logger.debug("Initializing...");
    this.shell = targetPart.getSite().getShell();
  }

  public void init(IViewPart view) {
    this.logger.debug("Initializing...");
    this.shell = view.getSite().getShell();
  }

  public void dispose() {
  }

  public void init(IWorkbenchWindow window) {
    this.shell = window.getShell();
  }
}
