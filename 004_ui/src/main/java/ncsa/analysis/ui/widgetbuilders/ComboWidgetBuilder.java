package ncsa.analysis.ui.widgetbuilders;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.ComboFormField;

/**
 * Builds the field of a string parameter whose choices another field of the form sets, such as the
 * fault types of the chosen hazard event: a combo that offers the parameter's own value until then.
 */
public class ComboWidgetBuilder implements IAnalysisParameterWidgetBuilder {

	public BindableFormField buildWidget(ParameterNode node) {
		ComboFormField field = new ComboFormField();
		field.setKey(node.getDescription().getKey());
		field.setLabel(AutoGenUtils.getI18nFriendlyName(node));
		field.setRequired(!node.getDescription().isOptional());
		if (node.getActualValue() != null)
			field.setInput(new Object[] { node.getActualValue() });
		return field;
	}
}
