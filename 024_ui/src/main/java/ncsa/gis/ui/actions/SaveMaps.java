/*
 * Delegates saving to the scenario manager's saveAllToFile when run. It uses neither the view nor
 * the selection, so init and selectionChanged are left empty.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.managers.ScenarioManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Saves maps to disk.
 */
public class SaveMaps implements IViewActionDelegate {

	@Override
	public void init(IViewPart view) {

	}

	@Override
	public void run(IAction action) {
		ScenarioManager sm = ScenarioManager.getScenarioManager();
		sm.saveAllToFile();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
