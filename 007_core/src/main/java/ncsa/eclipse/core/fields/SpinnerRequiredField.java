/*
 * A labelled numeric field backed by a Spinner inside a JFace DecoratedField, with range, step and
 * initial value fixed at construction. createInputControl builds the control, so the value,
 * listener and enablement methods that cast field.getControl() to Spinner work only after it has
 * run. Values pass in and out as Integer, and validation always succeeds.
 */
package ncsa.eclipse.core.fields;

import org.eclipse.jface.fieldassist.DecoratedField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

public class SpinnerRequiredField extends LabelledInputField {

	/**
	 * Always overwritten by the constructor and applied once, in createInputControl.
	 */
	private int initalValue = -1;
	private final int min;
	private final int max;
	private final int inc;
	
	public SpinnerRequiredField(boolean optional, String label,
			int initialValue, int min, int max, int inc) {
		super(optional);
		this.label = label;
		this.initalValue  = initialValue;
		this.min = min;
		this.max = max;
		this.inc = inc;
	}

	@Override
	public void init() {
		// nothing to do

	}

	@Override
	public void preInit() {
		// nothing to do

	}

	@Override
	public Object getCurrentValue() {
		// After disposal the control is gone, so null is returned instead of reading it.
		if (this.disposed) {
			return null;
		}
		return new Integer(((Spinner) this.field.getControl()).getSelection());
	}

	@Override
	public void setCurrentValue(Object value) {
		// Null is ignored; any other value must be an Integer or the cast fails.
		if (value == null) {
			return;
		}
		((Spinner) this.field.getControl()).setSelection(((Integer) value)
				.intValue());
	}

	@Override
	public String getStringValue() {
		Object value = getCurrentValue();
		return value == null ? null : value.toString();
	}

	@Override
	public void addModifyListener(ModifyListener listener) {
		Spinner spinner = (Spinner)this.field.getControl();
		spinner.addModifyListener(listener);		
	}

	@Override
	public void setEnabled(boolean enabled) {
		((Spinner)this.field.getControl()).setEnabled(enabled);

	}

	@Override
	protected Control createInputControl(Composite parent) {
		this.field = new DecoratedField(parent, SWT.BORDER,new SpinnerControlCreator());
		GridData gridData=new GridData(GridData.FILL_BOTH);
		this.field.getLayoutControl().setLayoutData(gridData);
		Spinner spinner = (Spinner) this.field.getControl();
		// Range and step come from the constructor. The value passed as initial is applied just
		// below, once the range is set.
		spinner.setMaximum(this.max);
		spinner.setMinimum(this.min);
		spinner.setIncrement(this.inc);
		// SWT adjusts an out-of-range selection into the range, so an initial value of -1 with a
		// minimum of 0 shows 0.
		this.setCurrentValue(new Integer(initalValue));
		return this.field.getControl();
	}

	@Override
	protected boolean internalValidate() {
		return true;
	}

}
