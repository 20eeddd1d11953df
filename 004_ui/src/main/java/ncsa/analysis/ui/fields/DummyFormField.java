package ncsa.analysis.ui.fields;

import ncsa.eclipse.core.forms.fields.BindableFormField;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A form field that holds no value of its own: bound to a parameter, it leaves the parameter as it
 * is. It shows what buildControl makes, an empty label here; subclasses make links or labels that
 * set parameters themselves.
 */
public class DummyFormField extends BindableFormField {

	@Override
	protected Control buildControl(Composite parent) {
		Label label = getToolkit().createLabel(parent, ""); //$NON-NLS-1$
		addControl(label);
		return label;
	}

	@Override
	public Object getCurrentValue() {
		return null;
	}

	@Override
	public void setCurrentValue(Object value) {
	}

	@Override
	public void addModifyListener(ModifyListener listener) {
	}

	@Override
	public int getNumColumns() {
		return 1;
	}
}
