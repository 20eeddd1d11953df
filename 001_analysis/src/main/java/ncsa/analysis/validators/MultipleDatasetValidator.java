package ncsa.analysis.validators;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;
import ncsa.gis.Dataset;

public class MultipleDatasetValidator extends ParameterNodeValidator implements IValidatorListener {

	public MultipleDatasetValidator() {
		
	}
	
	public MultipleDatasetValidator(ParameterNode node) {
		super(node);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean checkIsValid(Object value) {
		// If a single dataset passed in, then wrap it in a list for easier processing
		if(value instanceof Dataset) {
			List<Dataset> datasets = new LinkedList<Dataset>();
			datasets.add((Dataset)value);
			value = datasets;
		}
		
		// Handle a null or empty return as an error
		if(isOptional() == false) {
			if(value == null) {
				return isReqdError();
			}
			else if(value instanceof List && ((List)value).size() == 0) {
				return isReqdError();
			}
			else if("".equals(value)) {
				return isReqdError();
			}
		}
		
		// Validate every field in the list using the SingleDatasetValidator
		if(value instanceof List) {
			List<Object> datasets = (List)value;
			boolean valid = true;
			// One element validator is shared for the whole list. Its messages are forwarded via
			// this listener, and every element is checked even after a failure.
			SingleDatasetValidator dsv = new SingleDatasetValidator(this.getParameterNode());
			dsv.addValidatorListener(this);
			for(Object next : datasets) {
				valid &= dsv.isValid(next);
			}
			return valid;
		}
		else {
			// An optional null passes. Any other non-list value records field-required and fails.
			if(value == null)
				return true;
		}
		
		this.fieldRequiredError();
		
		return false;
	}
	
	private boolean isReqdError() {
		fieldRequiredError();
		return false;
	}
}
