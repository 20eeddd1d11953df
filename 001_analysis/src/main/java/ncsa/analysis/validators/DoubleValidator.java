/*
 * Accepts Double values, null, and strings Double.parseDouble can read, such as "2.5" or "1e3".
 * Anything else records a non-double error.
 */
package ncsa.analysis.validators;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;

public class DoubleValidator extends ParameterNodeValidator {

	public DoubleValidator() {
		
	}
	public DoubleValidator(ParameterNode node) {
		super(node);
	}
	
	public boolean checkIsValid(Object value) {
		if(value instanceof Double) {
			return true;
		}
		if(value == null) {
			return true;
		}
		if(value instanceof String) {
			try {
				Double.parseDouble((String) value);
				return true;
			}
			catch(NumberFormatException ex) {
				
			}
		}
		error("non-double", "Value must be a number");
		return false;
	}

}
