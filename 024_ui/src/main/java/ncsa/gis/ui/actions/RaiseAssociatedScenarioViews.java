/*
 * Brings forward the views associated with the scenario selected in the scenario manager; the
 * workbench selection passed in is ignored and only triggers a recheck.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.types.ScenarioViewAssociator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class RaiseAssociatedScenarioViews 
extends MultiTypeAction {
	
	public void run(IAction action) {
		Scenario scenario = ScenarioManager.getScenarioManager().getSelectedScenario();
		ScenarioViewAssociator assoc = ScenarioViewAssociator.getInstance();
		assoc.raiseAssociatedViews(scenario);
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		Scenario scenario = ScenarioManager.getScenarioManager().getSelectedScenario();

		action.setEnabled(false);
		
		if (scenario == null)
			return;

		// Enabled only when a scenario is selected and it has associated views.
		if (ScenarioViewAssociator.getInstance().scenarioHasViews(scenario)) {
			action.setEnabled(true);
		}
	}
}
