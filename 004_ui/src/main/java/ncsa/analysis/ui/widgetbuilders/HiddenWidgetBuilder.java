/*
 * Builds a parameter field that shows nothing and hands back exactly the value it was last given.
 * That value is held in a field of its own and never passes through a widget, so it comes back
 * unchanged. Before any set, it is null.
 */
package ncsa.analysis.ui.widgetbuilders;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.fields.DummyFormField;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Builds the field of a parameter that is hidden: it takes no room in the form and keeps the
 * parameter's value as it is.
 */
public class HiddenWidgetBuilder implements IAnalysisParameterWidgetBuilder {

	public BindableFormField buildWidget(ParameterNode node) {
		HiddenField field = new HiddenField();
		field.setKey(node.getDescription().getKey());
		return field;
	}

	private static class HiddenField extends DummyFormField {

		private Object value;

		@Override
		protected Control buildControl(Composite parent) {
			Label label = new Label(parent, SWT.NONE);
			GridData data = new GridData();
			// With exclude set, GridLayout gives the label no cell, and setVisible(false) hides
			// it.
			data.exclude = true;
			label.setLayoutData(data);
			label.setVisible(false);
			addControl(label);
			return label;
		}

		@Override
		public Object getCurrentValue() {
			return value;
		}

		@Override
		public void setCurrentValue(Object value) {
			this.value = value;
		}
	}
}
