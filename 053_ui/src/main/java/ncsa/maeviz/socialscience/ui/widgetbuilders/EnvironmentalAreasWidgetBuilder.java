/*
 * Builds the table form field for an environmental-areas parameter: it takes the parameter's key,
 * a fixed height of 300 and the index field names listed in the parameter's description XML. When
 * the dependency node holds a TableDataset, that table is loaded into the field. If the parameter
 * has no value yet, it is seeded from the field's current value.
 */
package ncsa.maeviz.socialscience.ui.widgetbuilders;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.socialscience.ui.fields.TempHousingEnvironmentalAreasFormField;

import org.dom4j.Element;

public class EnvironmentalAreasWidgetBuilder implements IAnalysisParameterWidgetBuilder
{
  /**
   * Child element names looked up in the parameter's description element by buildMap.
   */
  private String TAG_INITIAL_FIELDS = "initial-fields";
  private String TAG_INITIAL_FIELD = "initial-field";
  
  public BindableFormField buildWidget(ParameterNode node)
  {
    ParameterDescription pd = node.getDescription();
    TempHousingEnvironmentalAreasFormField tableField = new TempHousingEnvironmentalAreasFormField();

    tableField.setKey(pd.getKey());
    tableField.setHeight(300);
    // Index fields are set before any table is attached, so the field already knows its index
    // columns when the table arrives.
    buildMap(pd, tableField);
    Dataset dataset = node.getDependencyNode().getDatasetValue();
    // A dependency value of any other type, or none, leaves the field without a table and the
    // parameter value untouched.
    if (dataset instanceof TableDataset) {
    	tableField.setEnvironmentalAreasTable((TableDataset)dataset);
    	// The weights of a table loaded before the form is built reach a parameter that has none yet.
    	if (node.getActualValue() == null)
    		node.setActualValue(tableField.getCurrentValue());
    }
    return tableField;
  }
  
  private void buildMap(ParameterDescription pd, TempHousingEnvironmentalAreasFormField field)
  {
    List<String> initialFields = new LinkedList<String>();
    
    // The description must carry an initial-fields element; each initial-field child adds its text
    // as one index field, in document order.
    Element fieldsElem = pd.getDescriptionElement().element(TAG_INITIAL_FIELDS);
    for (Object fieldObj : fieldsElem.elements(TAG_INITIAL_FIELD))
    {
      Element fieldElem = (Element) fieldObj;
      initialFields.add(fieldElem.getText());
    }
    
    field.setIndexFields(initialFields.toArray(new String[initialFields.size()]));
  }

}
