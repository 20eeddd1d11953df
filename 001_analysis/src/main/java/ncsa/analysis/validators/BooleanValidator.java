/*
 * Validates boolean parameters. Boolean values, null and true/false strings pass; any other input
 * records a non-boolean error.
 */
package ncsa.analysis.validators;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;

public class BooleanValidator extends ParameterNodeValidator {

	public BooleanValidator() {
		
	}
	public BooleanValidator(ParameterNode node) {
		super(node);
	}
	
	public boolean checkIsValid(Object value) {
		if(value instanceof Boolean) {
			return true;
		}
		if(value == null) {
			return true;
		}
		if(value instanceof String) {
			try {
				// parseBoolean accepts only "true" in any case, so "false" is tested separately; a
				// string like "yes" reaches the error.
				if(Boolean.parseBoolean((String) value) || "false".equalsIgnoreCase((String) value))
					return true;
			}
			catch(Exception ex) {
				return false;
			}
		}
		error("non-boolean", "Value must be true/false");
		return false;
	}
	
	@Override
	protected boolean isOptional() {
		return true;
	}

}
