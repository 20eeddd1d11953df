/*
 * Turns the schema given as the first script value into a Swing table model whose columns come
 * from the schema's fields. It publishes that model together with a new, empty DefaultTableModel
 * as the row collection. Only the first value is read and later values are ignored. The two models
 * go to the environment under tablemodelKey and collectionKey, and any failure is rethrown as a
 * ScriptExecutionException.
 */
package ncsa.analysis.ogrescript.tasks.core;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.util.DatasetUtils;
import ncsa.tools.common.types.ActualValueAttribute;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.AttributeType;

/**
 * This task defines a table model in a script.
 */
public class DefineTableModel extends OgreScriptTask {

	private static final Logger logger = Logger.getLogger(DefineTableModel.class);

    public static final String SCHEMA_FIELD_MAP_KEY = "maeviz.schema";
	public static final String FIELD_MAP_KEY = "maeviz.field";
	public static final String OUTPUT_PROP_TYPE_SCHEMA = "schema";
	public static final String OUTPUT_PROP_TYPE_DATASET = "dataset";
	public static final String OUTPUT_PROP_TYPE_FIELD = "field-key";
    
    /**
     * Environment keys for the column model and the empty row model.
     */
    private String tablemodelKey;
    private String collectionKey;
    private List<ActualValueAttribute> attributes = new LinkedList<ActualValueAttribute>();
    
	/**
	 * Column definitions built from the schema fields.
	 */
	private DefaultTableModel tableModel;
    /**
     * Starts empty on each run; nothing in this class adds rows.
     */
    private DefaultTableModel rowCollection;
  
	/**
	 * Builds a table model from the schema given as the first value.
	 */
	protected void wrappedExecute(IProgressMonitor monitor)
	    throws ScriptExecutionException
	{

	    // An empty list is rejected before the type check.
	    if (attributes.size() == 0) {
            throw new ScriptExecutionException("Must have at least one value");
        }
        
        /*
         * The first value must be a schema; its fields become the columns of the table model.
         */
        ActualValueAttribute baseValue = attributes.get(0);
        // Unlike the feature-type tasks, a dataset or field-list value is not accepted as the
        // first value here.
        if (!baseValue.getType().equals(OUTPUT_PROP_TYPE_SCHEMA))
           throw new ScriptExecutionException("First value must be 'schema'");
       
        try {
        	     List<AttributeType> curFields=new LinkedList<AttributeType>();

                // The schema string is read with both the geometry and the GUID flags cleared.
                if (baseValue.getType().equals(OUTPUT_PROP_TYPE_SCHEMA)) 
                	 curFields=DatasetUtils.getFieldsFromSchema((String)baseValue.getActualValue(),false,false);                     
                else 
                	throw new ScriptExecutionException("for tabledataset, it need one schema prop.");
                
                tableModel = DatasetUtils.createTableModelFromList(curFields);			
                rowCollection = new DefaultTableModel();
              
                environment.addEntry(this.collectionKey, rowCollection, false, true);
                environment.addEntry(this.tablemodelKey, tableModel, false, true);

        }
        catch(Throwable e)
        {
                // Every failure, including one from reading the schema, is wrapped with this
                // message and its cause.
                throw new ScriptExecutionException("Failed to create a feature type",e);
        }	
  	}


	public List<ActualValueAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<ActualValueAttribute> attributes) {
		this.attributes = attributes;
	}

	public String getTablemodelKey() {
		return tablemodelKey;
	}

	public void setTablemodelKey(String tablemodelKey) {
		this.tablemodelKey = tablemodelKey;
	}
	
	public DefaultTableModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(DefaultTableModel tableModel) {
		this.tableModel = tableModel;
	}

	public String getCollectionKey() {
		return collectionKey;
	}

	public void setCollectionKey(String collectionKey) {
		this.collectionKey = collectionKey;
	}


	public DefaultTableModel getRowCollection() {
		return rowCollection;
	}

	public void setRowCollection(DefaultTableModel rowCollection) {
		this.rowCollection = rowCollection;
	}
	
}
