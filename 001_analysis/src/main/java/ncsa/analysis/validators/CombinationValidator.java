/*
 * Abstract validator that builds its sub-validators for a node through a subclass and passes a
 * value only when every one of them passes. It registers itself as a listener on each one. The
 * list is rebuilt whenever the node changes and stays empty after the no-argument constructor
 * until a node is set.
 */
package ncsa.analysis.validators;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;

public abstract class CombinationValidator extends ParameterNodeValidator implements IValidatorListener {
	
	List<ParameterNodeValidator> subValidators = new LinkedList<ParameterNodeValidator>();

	public CombinationValidator() {
		
	}
	
	public CombinationValidator(ParameterNode node) {
		super(node);
		
		addValidators(node);
	}
	
	public void setParameterNode(ParameterNode node) {
		super.setParameterNode(node);
		
		subValidators.clear();
		addValidators(node);
	}

	protected abstract void addValidators(ParameterNode node);
	
	protected void addValidator(ParameterNodeValidator validator) {
		subValidators.add(validator);
		validator.addValidatorListener(this);
	}
	
	@Override
	protected boolean checkIsValid(Object value) {
		boolean valid = true;
		for(ParameterNodeValidator subvalidator : subValidators) {
			// Uses &= instead of stopping early, so every sub-validator runs even after one fails.
			valid &= subvalidator.isValid(value);
		}
		return valid;
	}
}
