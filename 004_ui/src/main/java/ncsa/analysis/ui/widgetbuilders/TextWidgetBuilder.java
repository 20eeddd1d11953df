package ncsa.analysis.ui.widgetbuilders;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.TextFormField;
import ncsa.gis.util.MiscUtils;

/**
 * Builds the field of a parameter the user types: a string, such as a result name or a methodology,
 * or a number. The value is the text; an empty text leaves the parameter without a value. A parameter
 * that takes several strings gets the list of the comma-separated ones.
 */
public class TextWidgetBuilder implements IAnalysisParameterWidgetBuilder {

	public BindableFormField buildWidget(ParameterNode node) {
		final boolean multiple = node.isCardinalityMultiple();
		TextFormField field = new TextFormField() {
			@Override
			public Object getCurrentValue() {
				String value = ((String) super.getCurrentValue()).trim();
				if (multiple) {
					List<String> values = new LinkedList<String>();
					for (String each : value.split(",")) //$NON-NLS-1$
						if (each.trim().length() > 0)
							values.add(each.trim());
					return values;
				}
				return "".equals(value) ? null : value; //$NON-NLS-1$
			}

			@Override
			public void setCurrentValue(Object value) {
				if (value instanceof List)
					value = MiscUtils.implodeList((List<?>) value, "", "", ", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				super.setCurrentValue(value == null ? "" : value); //$NON-NLS-1$
			}
		};
		field.setKey(node.getDescription().getKey());
		field.setLabel(AutoGenUtils.getI18nFriendlyName(node));
		field.setRequired(!node.getDescription().isOptional());
		return field;
	}
}
