/*
 * Base for fields that show a caption label followed by an input control that the subclass builds;
 * the caption gets a trailing colon.
 */
package ncsa.eclipse.core.forms.fields;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;

public abstract class LabelledFormField extends BindableFormField {
	String labelText = "";
	Label label;
	
	public LabelledFormField(IManagedForm mf) {
		super(mf);
	}
	
	public LabelledFormField() {
		super();
	}

	/**
	 * Before build the text is only stored; after build the label changes at once, without the
	 * colon buildControl adds.
	 */
	public void setLabel(String l) {
		this.labelText = l;
		if (this.label != null)
			this.label.setText(l);
	}
	
	protected String getLabel() {
		return labelText;
	}

	protected Label getLabelControl(){
		return label;
	}
	
	@Override
	protected Control buildControl(Composite parent) {
		// Created before the input control so it comes first in the parent's grid.
		label = getToolkit().createLabel(parent, labelText + ":");
		Control c = createInputControl(parent);
		insertControl(c);
		insertControl(label);
		return c;
	}

	protected abstract Control createInputControl(Composite parent);
}
