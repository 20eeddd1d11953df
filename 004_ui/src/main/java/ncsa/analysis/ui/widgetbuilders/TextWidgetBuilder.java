package ncsa.analysis.ui.widgetbuilders;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.TextFormField;

/**
 * Builds the field of a parameter the user types: a string, such as a result name or a methodology,
 * or a number. The value is the text; an empty text leaves the parameter without a value.
 */
public class TextWidgetBuilder implements IAnalysisParameterWidgetBuilder {

	public BindableFormField buildWidget(ParameterNode node) {
		TextFormField field = new TextFormField() {
			@Override
			public Object getCurrentValue() {
				Object value = super.getCurrentValue();
				return "".equals(value) ? null : value; //$NON-NLS-1$
			}

			@Override
			public void setCurrentValue(Object value) {
				super.setCurrentValue(value == null ? "" : value); //$NON-NLS-1$
			}
		};
		field.setKey(node.getDescription().getKey());
		field.setLabel(AutoGenUtils.getI18nFriendlyName(node));
		field.setRequired(!node.getDescription().isOptional());
		return field;
	}
}
