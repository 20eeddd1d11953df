package ncsa.gis.ui.views;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.types.ScenarioViewAssociator;

import org.eclipse.ui.part.ViewPart;

/**
 * Base of the views that belong to one scenario (maps, tables, analyses...). The view is
 * registered with the ScenarioViewAssociator under its scenario, so that the scenarios view can
 * raise or hide the views of a scenario, and leaves it when disposed.
 */
public abstract class ScenarioBasedView extends ViewPart {

	/** The scenario this view is registered under, or null. */
	private Scenario associatedScenario;

	/**
	 * Registers this view under the scenario currently selected in the scenario manager.
	 */
	public void registerViewWithCurrentScenario() {
		setAssociatedScenario(ScenarioManager.getScenarioManager().getSelectedScenario());
	}

	/**
	 * Moves this view's registration to the given scenario; null leaves it unregistered.
	 */
	protected void setAssociatedScenario(Scenario scenario) {
		ScenarioViewAssociator associator = ScenarioViewAssociator.getInstance();
		associator.deregisterView(associatedScenario, this);
		associatedScenario = scenario;
		associator.registerView(scenario, this);
	}

	public void dispose() {
		ScenarioViewAssociator.getInstance().deregisterView(associatedScenario, this);
		associatedScenario = null;
		super.dispose();
	}
}
