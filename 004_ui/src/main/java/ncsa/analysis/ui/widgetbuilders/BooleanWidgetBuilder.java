package ncsa.analysis.ui.widgetbuilders;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.CheckboxFormField;

/**
 * Builds the field of a parameter that is true or false: a check box.
 */
public class BooleanWidgetBuilder implements IAnalysisParameterWidgetBuilder {

	public BindableFormField buildWidget(ParameterNode node) {
		CheckboxFormField field = new CheckboxFormField();
		field.setKey(node.getDescription().getKey());
		field.setLabel(AutoGenUtils.getI18nFriendlyName(node));
		return field;
	}
}
