package ncsa.analysis.validators;

import java.util.List;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;
import ncsa.gis.Dataset;
import ncsa.gis.types.Scenario;

public class ResultNameValidator extends CombinationValidator {

	public ResultNameValidator() {
		super();
	}
	
	public ResultNameValidator(ParameterNode node){
		super(node);
	}
	
	/**
	 * A blank name fails. A repeated name only warns and never fails.
	 */
	@Override
	protected void addValidators(ParameterNode node) {
		// Dataset name can't be blank
		this.addValidator(new RequiredValidator(node));
		// Warn when the dataset name repeats
		this.addValidator(new NameDoesNotExistValidator(node));
	}

	/**
	 * Tests whether or not the name has already been used in the scenario
	 *
	 */
	private class NameDoesNotExistValidator extends ParameterNodeValidator {
		
		protected NameDoesNotExistValidator(ParameterNode node) {
			this.node = node;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		protected boolean checkIsValid(Object value) {
			// The value must be a String, or the cast throws.
			String str = (String)value;
			Scenario scenario = node.getAnalysisNode().getUseCase().getScenario();
			if(scenario == null) {
				// No scenario, so nevermind
				return true;
			}
			for(Dataset ds : (List<Dataset>)(List)scenario.getDatasets()) {
				// Warns once for each dataset with the same friendly name, but never fails.
				if(ds.getFriendlyName().equals(str)) {
					warn("REPEAT-NAME", Messages.getString("ResultNameValidator.datasetNameExists"));
				}
			}
			return true;
		}
		
	}
}
