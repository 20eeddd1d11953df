/*
 * Shows read-only text in a label beside its caption, filling the rest of the row. A value set
 * before build seeds the label's text; one set after build updates the label directly.
 */
package ncsa.eclipse.core.forms.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LabelFormField extends LabelledFormField {

	private Label textField;
	
	private String initialValue = "";
	
	private int widthHint = 100;
	
	private boolean multiLine = false;
	
	/**
	 * Returned by getCurrentValue until setCurrentValue runs.
	 */
	private String textValue = "(label)";
	
	public LabelFormField(IManagedForm managedForm) {
		super(managedForm);
	}

	public LabelFormField() {
		super();
	}

	@Override
	public Control createInputControl(Composite parent) {
		FormToolkit toolkit = getToolkit();
		
		textField = toolkit.createLabel(parent, this.initialValue, SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);		
		GridData g = new GridData(GridData.FILL_HORIZONTAL);
		g.grabExcessHorizontalSpace = true;
		g.widthHint = this.widthHint;
		// The caption takes one column; e.g. with a maximum of 3 the label spans 2.
		g.horizontalSpan = getMaxColumns()-1;
		// Multi-line only fixes the height at 150 pixels; wrapping is already on.
		if (multiLine)
			g.heightHint = 150;	
		textField.setLayoutData(g);
		return textField;
	}
	
	public void setWidthHint(int widthHint) {
		this.widthHint = widthHint;
	}
	
	/**
	 * Listeners are not stored; this field raises no change events.
	 */
	@Override
	public void addModifyListener(ModifyListener listener) {
	}

	@Override
	public Object getCurrentValue() {
		return textValue;
	}

	/**
	 * value must be non-null, since toString is called on it.
	 */
	@Override
	public void setCurrentValue(Object value) {
		// Before build the value seeds the text the label is built with.
		textValue = value.toString();
		if (this.textField != null) {
			textField.setText(value.toString());
		} else
			this.initialValue = value.toString();
	}
	
	/**
	 * Caption plus text.
	 */
	public int getNumColumns() {
		return 2;
	}
	
	public void setMultiLine(boolean state) {
		this.multiLine = state;
	}
}
