package ncsa.maeviz.socialscience.validators;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;

/**
 * Reports a validation error when a task output string states that there is
 * no feasible solution.
 */
public class TempHousingFeasibilityValidator extends ParameterNodeValidator implements IValidatorListener {

	private static final String NOT_FEASIBLE = "not-feasible";
	
	public TempHousingFeasibilityValidator() {
	}

	public TempHousingFeasibilityValidator(ParameterNode node) {
		super(node);
	}

	/**
	 * The flag is ignored, and checkIsValid never depends on it.
	 */
	public void setOverrideOptional(boolean aboutNull) {
		// Do nothing
	}

	/**
	 * Checks whether the value is a string reporting that no feasible solution exists.
	 * If so, it reports an error.
	 * @param value Value to check.
	 * @return true if the object checked was valid, else false
	 */
	public boolean checkIsValid(Object value){
		// Non-string values, including null, are always reported valid.
		if (value instanceof String){
			// Check for known "bad" outputs in the string received.
			
			String str = (String) value;
			// This is a case-sensitive substring match anywhere in the output. lastIndexOf is used
			// only to tell whether the phrase is present.
			int pos = str.lastIndexOf("no feasible solution");
			
			if (pos != -1){
				// no feasible solution, alert user.
				error(NOT_FEASIBLE, "Based on the specified inputs, there is no feasible solution");
				return false;
			}
		}
		return true;
	}
}
