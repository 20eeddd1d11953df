/*
 * Renames the scenario selected in the scenarios view through a modal input dialog.
 * selectionChanged records the first selected scenario, or clears it on an empty selection. run
 * then opens the dialog prefilled with that scenario's name. The validator rejects a blank name
 * and any name the scenario manager already holds, except the current name. When OK is pressed
 * with a different name, the scenario is renamed and the manager is then asked to remove the entry
 * under the old name.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.views.ScenariosView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class RenameScenario implements IObjectActionDelegate {

	private final Logger logger = Logger.getLogger(this.getClass());

	private ScenariosView view;
	private Scenario scenario;

	public void init(IViewPart targetPart) {
		view = (ScenariosView)targetPart;
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		view = (ScenariosView)targetPart;
	}

	@Override
	public void run(IAction action) {

		if(scenario == null)
			return;

		final String oldName = scenario.getName();
		InputDialog dlg = new InputDialog(view.getSite().getShell(),
				Messages.getString("RenameScenario.renameScenarioDlgTitle"), 
				Messages.getString("RenameScenario.renameScenarioName"), 
				scenario.getName(), new IInputValidator() {


			// Returning null accepts the text, while a returned message is shown as the error and
			// keeps OK disabled, so leaving the old name unchanged stays acceptable.
			@Override
			public String isValid(String newText) 
			{
				if(newText.equals(""))
					return Messages.getString("RenameScenario.blankNamePrompt");

				if(newText.equals(oldName))
					return null;

				ScenarioManager sm = ScenarioManager.getScenarioManager();
				if(!sm.hasMemberWithName(newText))
					return null;

				return Messages.getString("RenameScenario.nameExists");
			}

		});

		int result = dlg.open();

		if(result == InputDialog.CANCEL)
			return;

		String newName = dlg.getValue();
		// Pressing OK with the name unchanged leaves both the scenario and the manager untouched.
		if(oldName.equals(newName))
			return;

		scenario.setName(newName);

		ScenarioManager sm = ScenarioManager.getScenarioManager();
		sm.removeScenario(oldName);

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		if(selection.isEmpty())
		{
			scenario = null;
			return;
		}

		// The casts assume a structured selection of Scenario objects, and with several items
		// selected only the first is renamed.
		scenario = (Scenario)((IStructuredSelection)selection).getFirstElement();

	}

}
