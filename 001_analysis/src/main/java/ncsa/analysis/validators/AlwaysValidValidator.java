package ncsa.analysis.validators;

import ncsa.analysis.types.ParameterNodeValidator;

/**
 * Simple helper class to indicate that this parameter is always valid
 */
public class AlwaysValidValidator extends ParameterNodeValidator {

	/**
	 * Optional and accepts any value, including null.
	 */
	@Override
	protected boolean isOptional() {
		return true;
	}

	@Override
	protected boolean checkIsValid(Object value) {
		return true;
	}

}
