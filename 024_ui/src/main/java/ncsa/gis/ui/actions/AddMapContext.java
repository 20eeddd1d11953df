package ncsa.gis.ui.actions;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.tasks.RenderScenarioTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This action allows users to add new map contexts to the currently selected project.
 */
public class AddMapContext extends MultiTypeAction {
	/**
	 * Asks for a map name, adds a new map context with that name to the selected project and renders it.
	 */
	@Override
	public void run(IAction action) {
		// Assumes a scenario is selected, since selectionChanged disables the action when none is.
		final Scenario scenario = ScenarioManager.getScenarioManager().getSelectedScenario();
		int originalContextNumber = scenario.getNumContexts();
		// The suggested name numbers one past the current count. With 2 contexts, the default name
		// is followed by 3.
		final String defaultMapName = Messages.getString("AddMapContext.mapDefaultName") + (originalContextNumber+1);
		IInputValidator validator = new IInputValidator(){
			@Override
			public String isValid(String newText) {
				// Only an empty name is rejected. Duplicate names and whitespace-only names pass.
				if(newText.equals("")){
					return Messages.getString("AddMapContext.mapNeedsName");
				}
				return null;
			}
		};
		InputDialog nameDialog = new InputDialog(getShell(), Messages.getString("AddMapContext.chooseMapName"), Messages.getString("AddMapContext.selectNameForNewMap"), defaultMapName, validator);
		// The context is added only after OK, so cancelling leaves the scenario unchanged.
		if(nameDialog.open()==InputDialog.CANCEL){
			return;
		}
		String mapName = nameDialog.getValue();

	  RendererContext context = scenario.addRendererContext(mapName);
	  IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		RenderScenarioTask task = new RenderScenarioTask(scenario, activeWorkbenchWindow, context);
		// The new context is rendered as a background job through the task manager.
		TaskManager.getInstance().launchJobFrom(task, "Rendering map context");
	}

	/**
	 *  Will be disabled if no scenario is selected.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if(ScenarioManager.getScenarioManager().getSelectedScenario()==null){
			action.setEnabled(false);
			return;
		}
		action.setEnabled(true);
	}
}
