package ncsa.analysis.ui.widgetbuilders;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.fields.NewFieldInfoField;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.tablemodels.ITabular;

import org.dom4j.Element;

/**
 * Builds the field of a parameter that takes a list of new fields: the user picks numeric fields
 * of the dataset of the input the parameter depends on, and for each one of the operations its
 * description lists (its operation elements).
 */
public class NewFieldInfoWidgetBuilder implements IAnalysisParameterWidgetBuilder {

	public BindableFormField buildWidget(ParameterNode node) {
		NewFieldInfoField field = new NewFieldInfoField();
		List<String> operations = new LinkedList<String>();
		for (Object operation : node.getDescription().getDescriptionElement().elements("operation")) //$NON-NLS-1$
			operations.add(((Element) operation).getTextTrim());
		field.setChoices(operations.toArray(new String[operations.size()]));

		List<String> fields = new LinkedList<String>();
		Dataset dataset = node.getDependencyNode() == null ? null : node.getDependencyNode().getDatasetValue();
		if (dataset instanceof ITabular)
			fields = ((ITabular) dataset).getTableDataModel().getNumericFieldIds();
		field.setFields(fields.toArray(new String[fields.size()]));
		field.setKey(node.getDescription().getKey());
		field.setLabel(AutoGenUtils.getI18nFriendlyName(node));
		return field;
	}
}
