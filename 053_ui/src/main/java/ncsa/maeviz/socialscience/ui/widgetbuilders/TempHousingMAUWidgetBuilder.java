/*
 * Builds the multi-attribute utility table field with the parameter's key and a fixed height of
 * 300. If the dependency node holds a TextFilesDataset at build time, that dataset becomes the
 * table's input. No observer is registered, so later changes to the dependency do not reach the
 * table.
 */
package ncsa.maeviz.socialscience.ui.widgetbuilders;

import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.maeviz.socialscience.ui.fields.TemporaryHousingMAUTableFormField;

public class TempHousingMAUWidgetBuilder implements IAnalysisParameterWidgetBuilder
{
  /**
   * Holds only the field from the most recent buildWidget call.
   */
  private TemporaryHousingMAUTableFormField tableFormField;
  
  public BindableFormField buildWidget(ParameterNode node)
  {
    ParameterDescription pd = node.getDescription();
    tableFormField = new TemporaryHousingMAUTableFormField();

    tableFormField.setKey(pd.getKey());
    tableFormField.setHeight(300);

    // if a TextFilesDataset is passed in, use it as the table input
    Dataset dataset = node.getDependencyNode().getDatasetValue();
    // Any other dataset type, or none, leaves the table without input.
    if ( (dataset instanceof TextFilesDataset) )
    	tableFormField.setInput((TextFilesDataset)dataset);
    
    return tableFormField;
  }
  
  
}
