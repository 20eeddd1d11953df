/*
 * Text input field whose entered text becomes a named attribute analysis parameter. key names that
 * parameter; the short constructor leaves it null until setKey is called.
 */
package ncsa.gis.analysis.ui.fields;

import ncsa.eclipse.core.fields.TextInputField;
import ncsa.eclipse.core.validators.EmptyInputValidator;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IInputValidator;

public class ManualInputAnalysisParameterInputField extends TextInputField implements HasAnalysisParameter {
	private final Logger logger = Logger.getLogger(this.getClass());

	protected String key;

	public ManualInputAnalysisParameterInputField(boolean optional, String key, String description, IInputValidator validator) {
		super(optional, description, null, validator);
		this.key = key;
	}
	
	public ManualInputAnalysisParameterInputField(boolean optional) {
		super(optional);
	}
	
	@Override
	public AnalysisParameter getAnalysisParameter() {
		AttributeParameter retVal = new AttributeParameter();
		// The current value is turned into text with toString, so it must not be null when this is
		// called.
		retVal.setActualValue(getCurrentValue().toString());
		retVal.setName(key);
		
		return retVal;
	}
	
	@Override
	public void preInit() {
		// preInit replaces any validator given to the constructor with an empty-input validator.
		this.validator = new EmptyInputValidator();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
