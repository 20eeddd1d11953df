/*
 * Fails a required parameter whose value is null or the empty string and records a field-required
 * error. Parameters whose description is optional always pass.
 */
package ncsa.analysis.validators;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;

public class RequiredValidator extends ParameterNodeValidator implements IValidatorListener {
	
	List<ParameterNodeValidator> subValidators = new LinkedList<ParameterNodeValidator>();

	public RequiredValidator() {
		
	}
	
	public RequiredValidator(ParameterNode node) {
		super(node);
	}

	
	@Override
	public boolean checkIsValid(Object value) {
		if(this.getParameterNode().getDescription().isOptional())
			return true;
		
		// Only null and "" count as missing, so whitespace passes.
		if(value == null || "".equals(value)) {
			fieldRequiredError();
			return false;
		}
		
		return true;
	}
}
