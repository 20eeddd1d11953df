package ncsa.analysis.ui.formvalidators;

import ncsa.eclipse.core.forms.fields.BaseFormValidator;
import ncsa.gis.types.Scenario;

/**
 * Validates that the name provided is not already used by a data set in the scenario provided
 */
public class NameNotInScenarioValidator extends BaseFormValidator {

	private Scenario scenario;
	
	public NameNotInScenarioValidator(Scenario scenario) {
		setScenario(scenario);
	}
	
	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
	}
	
	@Override
	protected void checkValid(Object value) {	
		if (value instanceof String) {
			String name = (String)value;
			if (scenario.hasDatasetWithFriendlyName(name)) {
				warn("REPEAT-NAME", "A dataset with this name already exists in your scenario");
			}
		}
	}

}
