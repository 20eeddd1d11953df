/*
 * Runs a parameter-node validator inside form validation. It listens to the validator only while
 * one check is running, so the errors reported during that check come back through error.
 */
package ncsa.analysis.ui.formvalidators;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNodeValidator;
import ncsa.eclipse.core.forms.fields.BaseFormValidator;
import ncsa.eclipse.core.forms.fields.CustomMessageManager;

/**
 * An IValidator for a parameter node.
 * 
 */
public class ParamNodeValidatorAdapter extends BaseFormValidator implements IValidatorListener {

	private ParameterNodeValidator validator;
	
	public ParamNodeValidatorAdapter(ParameterNodeValidator validator) {
		setValidator(validator);
	}
	
	public void setValidator(ParameterNodeValidator validator) {
		this.validator = validator;
	}
	
	@Override
	protected void checkValid(Object value) {		
		// The listener is removed right after the check, so later validations run by others are
		// not reported to this form.
		validator.addValidatorListener(this);
		validator.isValid(value);
		validator.removeValidatorListener(this);
	}

	@Override
	public void error(String code, String message) {
		// A missing required field becomes a warning, with the code itself used as its message.
		// All other codes stay errors.
		if (CustomMessageManager.REQUIRED_FIELDS.equals(code)) {
			warn(CustomMessageManager.REQUIRED_FIELDS, CustomMessageManager.REQUIRED_FIELDS);
			return;
		}
		super.error(code, message);
	}
	
	
}
