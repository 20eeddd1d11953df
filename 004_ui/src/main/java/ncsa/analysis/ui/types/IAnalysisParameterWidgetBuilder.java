/*
 * Contract for turning a parameter node into a bindable form field.
 */
package ncsa.analysis.ui.types;

import ncsa.analysis.types.ParameterNode;
import ncsa.eclipse.core.forms.fields.BindableFormField;

public interface IAnalysisParameterWidgetBuilder {

    public BindableFormField buildWidget(ParameterNode node);

}
