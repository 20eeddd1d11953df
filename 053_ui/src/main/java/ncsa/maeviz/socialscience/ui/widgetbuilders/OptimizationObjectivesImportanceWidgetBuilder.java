/*
 * Builds the table form field for optimization objective importances and keeps its units in step
 * with the analysis node's "savedTextFiles" parameter. buildWidget fills the field's key, height
 * and index fields, optionally seeds it from a TableDataset dependency, and registers an Observer
 * on the saved parameter. Each notification, plus one direct call at build time, runs
 * updateDependencies. That method builds a TemporaryHousingModel on the saved dataset's directory
 * and pushes the model's units into the field. The three instance fields are shared by both
 * methods, so buildWidget must run before any update.
 */
package ncsa.maeviz.socialscience.ui.widgetbuilders;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.maeviz.socialscience.temphousing.TemporaryHousingModel;
import ncsa.maeviz.socialscience.ui.fields.TemporaryHousingTableFormField;

import org.dom4j.Element;
import org.eclipse.swt.widgets.Control;

public class OptimizationObjectivesImportanceWidgetBuilder implements IAnalysisParameterWidgetBuilder
{
  private String TAG_INITIAL_FIELDS = "initial-fields";
  private String TAG_INITIAL_FIELD = "initial-field";
  
  /**
   * Set by buildWidget and read by updateDependencies; the observer is kept so it can be removed
   * once the field's control is disposed.
   */
  private Observer observer;
  private ParameterNode savedDataNode;
  private TemporaryHousingTableFormField tableFormField;
  
  public BindableFormField buildWidget(ParameterNode node)
  {
    ParameterDescription pd = node.getDescription();
    tableFormField = new TemporaryHousingTableFormField();

    tableFormField.setKey(pd.getKey());
    tableFormField.setHeight(300);
    buildMap(pd, tableFormField);

    // listen to updates from our dependency nodes
    observer = new Observer() {
      public void update(Observable o, Object arg) {updateDependencies();}
    };
    // The analysis node must hold a parameter named "savedTextFiles"; its changes drive
    // updateDependencies.
    savedDataNode = node.getAnalysisNode().getParameter("savedTextFiles");
    savedDataNode.addObserver(observer);
    
    // if a TableDataset is passed in, use it as the optimization parameters
    Dataset dataset = node.getDependencyNode().getDatasetValue();
    if ( (dataset instanceof TableDataset) )
    	tableFormField.setOptimizationParameters((TableDataset)dataset);
    
    // The direct call fills units for a dataset that was saved before the widget was built,
    // without waiting for a change notification.
    updateDependencies();

    return tableFormField;
  }
  
  private void buildMap(ParameterDescription pd, TemporaryHousingTableFormField field)
  {
    List<String> initialFields = new LinkedList<String>();
    
    Element fieldsElem = pd.getDescriptionElement().element(TAG_INITIAL_FIELDS);
    for (Object fieldObj : fieldsElem.elements(TAG_INITIAL_FIELD))
    {
      Element fieldElem = (Element) fieldObj;
      initialFields.add(fieldElem.getText());
    }
    
    field.setIndexFields(initialFields.toArray(new String[initialFields.size()]));
  }
  
  private void updateDependencies()
  {
	Control control = tableFormField.getControl();
	// A null control counts as live, so units can be set before the control is created; only a
	// disposed control stops updates and unregisters the observer.
	if ( control != null && control.isDisposed() ) {
	    savedDataNode.deleteObserver(observer);
	} else {
	    Dataset datasetValue = savedDataNode.getDatasetValue();
	    
	    // For any other dataset type, or none, the units already in the field stay as they are.
	    if ( datasetValue instanceof TableDataset || 
	         datasetValue instanceof TextFilesDataset)
	    {
	      TemporaryHousingModel temphousing = new TemporaryHousingModel();
	      
	      // the model works in the location of the selected dataset
	      temphousing.setWorkingDirectoryByDataset(datasetValue);
	  
	      Map<String,String> units = temphousing.getUnits();
	
		  tableFormField.setUnits(units);
	    }
	}
  }
}
