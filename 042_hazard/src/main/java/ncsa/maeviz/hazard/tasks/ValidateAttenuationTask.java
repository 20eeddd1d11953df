/*
 * Runs as a task that builds a table dataset named "Attenuation Result", carrying the attenuation
 * validation-results type id. getResults hands it back under the key "validation result". The
 * attenuation tag is stored by its setter.
 */
package ncsa.maeviz.hazard.tasks;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class ValidateAttenuationTask implements Task {
  private final Logger logger = Logger.getLogger(this.getClass());
  public static final String KEY_TAG = "tag";
	    
  TableDataset result;
  String tag;
  public ValidateAttenuationTask() {
  }

  public void  execute( IProgressMonitor monitor ) throws TaskException
  {
	  DefaultTableModel dtm = null;
	   
	  result = new TableDataset();
	  result.setTableModel(dtm);
	  result.setFriendlyName("Attenuation Result");
	  result.setTypeId("ncsa.maeviz.hazard.schemas.attenuationValidationResults.v1.0");
  }
  
  public Map<String,Dataset> getResults() {
    // Before execute runs, result is null, so the map holds a null value under that key.
    Map<String,Dataset> resultMap = new HashMap<String,Dataset>();
		resultMap.put ("validation result", result);
    return resultMap;
  }

  public void setAttenuationTag(String tag)
  {
	  this.tag = tag;
  }
 }
