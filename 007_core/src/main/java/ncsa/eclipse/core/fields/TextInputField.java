/*
 * Builds a bordered Text inside a JFace DecoratedField, fills it with the initial value if one was
 * given, and exchanges values as Strings. Before createInputControl runs, getCurrentValue returns
 * null, while setCurrentValue, addModifyListener, setEnabled and internalValidate need the control
 * to exist. Validation consults the validator, when one is set, about the current text.
 */
package ncsa.eclipse.core.fields;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.fieldassist.DecoratedField;
import org.eclipse.jface.fieldassist.TextControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Text entry control with an optional input validator.
 */
public class TextInputField extends LabelledInputField {

	/**
	 * Read only when the control is created; changing it afterwards leaves the displayed text
	 * unchanged.
	 */
	protected String initalValue = null;
	protected IInputValidator validator;
	
	public TextInputField(boolean optional) {
		super(optional);
	}
	
	public TextInputField(boolean optional, String label, String inputValue, IInputValidator validator) {
		super (optional);
		this.label = label;
		this.initalValue = inputValue;
		this.validator = validator;
	}
	
	public void preInit() {
	}

	public void init() {
	}

	public Object getCurrentValue() {
		if (disposed) {
			return null;
		}
		// Null both after disposal and before the control has been built.
		if (field == null) {
			return null;
		}
		return ((Text)this.field.getControl()).getText();		
	}

	public void setCurrentValue(Object value) {
		// Null is ignored; any other value must be a String.
		if (value == null) {
			return;
		}
		((Text)this.field.getControl()).setText((String)value);
	}

	public String getInitalValue() {
		return initalValue;
	}

	public void setInitalValue(String inputValue) {
		this.initalValue = inputValue;
	}

	public IInputValidator getValidator() {
		return validator;
	}

	public void setValidator(IInputValidator validator) {
		this.validator = validator;
	}

	public String getStringValue() {
		return (String)getCurrentValue();
	}
	
	public void addModifyListener(ModifyListener listener) {
		((Text)this.field.getControl()).addModifyListener(listener);
	}
	
	public void setEnabled(boolean state) {
		((Text)this.field.getControl()).setEnabled(state);
	}

	protected Control createInputControl(Composite parent) {
		// Create the layout data
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Spans one column fewer than getMaxColumns(), for example 2 of 3.
		gd.horizontalSpan = this.getMaxColumns()-1;
		gd.grabExcessHorizontalSpace = true;
		this.field = new DecoratedField(parent, SWT.BORDER, new TextControlCreator());
		this.field.getLayoutControl().setLayoutData(gd);
		if (this.initalValue != null) {
			((Text)this.field.getControl()).setText(this.initalValue);
		}
		return this.field.getControl();
	}

	protected boolean internalValidate() {
		if (this.validator == null) {
			return true;
		} else {
			Text text = (Text)this.field.getControl();
			// IInputValidator returns null for valid text and an error message otherwise, so any
			// non-null result fails. Empty text is also passed to the validator.
			if (this.validator.isValid(text.getText()) == null){
				return true;
			} else {
				return false;
			}
		}
	}

}
