/*
 * Closes the scenario currently selected in the scenario manager. When run from the scenarios
 * view, it collapses that scenario in the tree and hides the views associated with it.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.types.ScenarioViewAssociator;
import ncsa.gis.ui.views.ScenariosView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;

public class CloseScenario extends MultiTypeAction {

  public void run(IAction action)
  {
    IViewPart view = getView();
    if (view instanceof ScenariosView) {
      Scenario scenario = ScenarioManager.getScenarioManager().getSelectedScenario();
      ((ScenariosView)view).collapseSelectedScenario();
      ScenarioViewAssociator.getInstance().hideAssociatedViews(scenario);
    }
  } // end of run()

  public void selectionChanged(IAction action, ISelection selection)
  {
    Scenario scenario = ScenarioManager.getScenarioManager().getSelectedScenario();
    action.setEnabled(false);
    // The action is enabled only when a scenario is selected and realized; the selection argument
    // is ignored.
    if (scenario != null && scenario.isRealized()) {
      action.setEnabled(true);
    }
  }
} // end of CloseScenario.java
