/*
 * Opens the new-scenario wizard in a dialog over the scenarios view's shell, with help enabled on
 * both the wizard and the dialog.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.ui.views.ScenariosView;
import ncsa.gis.ui.wizards.newscenario.NewScenarioWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * A menu option which allows the user to create a new scenario.
 */
public class CreateScenario implements IViewActionDelegate
{
  private ScenariosView view;

  @Override
  public void init(IViewPart view)
  {
    // Because of this cast, the action must be attached to a ScenariosView.
    this.view = (ScenariosView)view;
  }

  @Override
  public void run(IAction action)
  {
    final boolean helpAvailable = true;
    final NewScenarioWizard newScenarioWizard = new NewScenarioWizard();
    newScenarioWizard.setHelpAvailable(helpAvailable);
    final WizardDialog wizardDialog = new WizardDialog(view.getSite().getShell(),
        newScenarioWizard);
    wizardDialog.setHelpAvailable(helpAvailable);
    // open blocks until the dialog closes; nothing follows either return code, so all work is left
    // to the wizard itself.
    final int dialogReturnCode = wizardDialog.open();
    if (dialogReturnCode == Window.CANCEL)
    {
      return;
    } // end if
  } // end of run()

  @Override
  public void selectionChanged(IAction action, ISelection selection)
  {
  }
} // end of CreateScenario.java
