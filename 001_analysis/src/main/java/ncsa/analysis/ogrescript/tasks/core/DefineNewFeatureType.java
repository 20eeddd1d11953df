package ncsa.analysis.ogrescript.tasks.core;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ncsa.gis.util.DatasetUtils;
import ncsa.tools.common.types.ActualValueAttribute;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureStore;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.GeometryAttributeType;

/**
 * This task defines a feature type in a script.
 */
public class DefineNewFeatureType extends OgreScriptTask {

	private final Logger logger = Logger.getLogger(getClass());

    public static final String SCHEMA_FIELD_MAP_KEY = "maeviz.schema";
	public static final String FIELD_MAP_KEY = "maeviz.field";
	public static final String OUTPUT_PROP_TYPE_SCHEMA = "schema";
	public static final String OUTPUT_PROP_TYPE_DATASET = "dataset";
	public static final String OUTPUT_PROP_TYPE_FIELD = "field-key";
	public static final String OUTPUT_PROP_TYPE_GEOM = "base-geom-key";
    
	private String typeName;
    private String typeKey;
    private String collectionKey;
    private String mapKey;
    /**
     * Environment key for the FeatureStore unless a script sets another.
     */
    private String featureStoreKey = "feature.store";
    private List<ActualValueAttribute> attributes = new LinkedList<ActualValueAttribute>();
    
    private FeatureType featureType;
    // Temorary used map
	private Map<String, Map<String, String>> fieldNameMap = new HashMap<String, Map<String, String>>();
    private FeatureCollection featureCollection;

   
	/**
	 * @goal: -to combined all the fields together-we need to make the fields are unique, and
	 * convert them into " featuretype."
	 */
	protected void wrappedExecute(IProgressMonitor monitor)
	    throws ScriptExecutionException
	{

	    if (attributes.size() == 0) {
            throw new ScriptExecutionException("Must have at least one value");
        }
        
        /*
         * The first value must be a dataset, a schema or a base geometry. Only a schema is used
         * as the basis for defining the feature type.
         */
        ActualValueAttribute baseValue = attributes.get(0);
        // All three types pass this check, but only a schema supplies fields below.
        if (  !baseValue.getType().equals(OUTPUT_PROP_TYPE_DATASET)
           && !baseValue.getType().equals(OUTPUT_PROP_TYPE_SCHEMA)
           && !baseValue.getType().equals(OUTPUT_PROP_TYPE_GEOM)
           ) {
        	throw new ScriptExecutionException("First value must be either 'dataset' or 'schema'");
        } // end if
       
        // Stays null when the first value is a dataset or geometry source, and is passed to
        // getFieldsFromSchema as null.
        String baseSchema=null;
        if(baseValue.getType().equals(OUTPUT_PROP_TYPE_SCHEMA))
        {
        	baseSchema=(String)baseValue.getActualValue();
        }
        try {
     	     // The fields of the first value and of every later schema value are merged, renaming
     	     // clashing names. Only the first is read with the geometry flag set; the GUID flag
     	     // stays clear.
     	     List<AttributeType> mergedFields=new LinkedList<AttributeType>();
     	     Set<String> usedNames=new HashSet<String>();
     	     for(int i=0;i<attributes.size();i++)
     	     {
     	    	 ActualValueAttribute value=attributes.get(i);
     	    	 if(i>0 && !value.getType().equals(OUTPUT_PROP_TYPE_SCHEMA))
     	    		 continue;
     	    	 String schema=(i==0)?baseSchema:(String)value.getActualValue();
     	    	 List<AttributeType> curFields=new LinkedList<AttributeType>(DatasetUtils.getFieldsFromSchema(schema,i==0,false));
     	    	 fieldNameMap.put(schema,addFieldNameToMap(usedNames,curFields));
     	    	 mergedFields.addAll(curFields);
     	     }
          
 			featureType = DatasetUtils.createFeatureTypeFromList(mergedFields, typeName);		
 			// The collection starts empty and is published under collectionKey, the type under
 			// typeKey.
 			featureCollection = FeatureCollections.newCollection();
			
            environment.addOrSetEntry(collectionKey, featureCollection, false);
            environment.addOrSetEntry(typeKey, featureType, false);
         
            
            environment.addOrSetEntry(mapKey, fieldNameMap, false);
            
            // A temporary shapefile holds the schema so a FeatureStore of this type can be
            // published under featureStoreKey.
            URL url = File.createTempFile("temp",".shp").toURI().toURL();
            // Create and load a shape file
            DataStore myData = new ShapefileDataStore(url);
            // Set the schema
            myData.createSchema( featureType );
            // Access it as a shape file data store
            FeatureStore fs = (FeatureStore) myData.getFeatureSource(featureType.getTypeName());
            environment.addOrSetEntry(featureStoreKey, fs, false);
            
        }
        catch(Throwable e)
        {
                // Any failure, including a null or unreadable schema, is reported as a
                // ScriptExecutionException with the cause attached.
                throw new ScriptExecutionException("Failed to create a feature type",e);
        }	
  	}
    /*
     * Maps each unique new field name to its original name, renaming fields whose names clash.
     */
    private Map<String,String> addFieldNameToMap(Set<String>sumUsed,List<AttributeType> curFields)
    {
    	 Map<String,String> fieldNameMap = new HashMap<String,String>();
         for(int i=0;i<curFields.size();i++)
         {
        	 AttributeType field=curFields.get(i);
 			 String oldName = field.getLocalName();
 			 
 			String curName = oldName.toLowerCase(Locale.ENGLISH);
			if (!(field instanceof GeometryAttributeType))
				curName = getNextFieldName(sumUsed, oldName);
			        			
 			 sumUsed.add( curName );

 			 if( !curName.equals( oldName )){
 				 AttributeType newField =
 				 AttributeTypeFactory.newAttributeType( curName, field.getBinding(), field.isNillable(), field.getRestriction(),null,null);
 			
 				   curFields.set( i, newField );
 			 }
 			fieldNameMap.put( curName, oldName );
         }
         return fieldNameMap;
    }   
    /*
	 * For convert long name to short name
	 */
	private String getNextFieldName( Set<String> used, String name) {
	  	// Takes the name or, while taken, the name (cut to 8 characters if longer) plus the next
	  	// number, e.g. "area" becomes "area_1" and "area_1" becomes "area_2".
	  	name=name.toLowerCase(Locale.ENGLISH);
    	if( used.contains( name ) ){
    		String newName="";
    		//lowerName _1-10
    		int number=1;
			if(name.matches(".*_[0-9]{1,9}$")) {
				int pos=name.lastIndexOf('_');
				number=Integer.parseInt(name.substring(pos+1))+1;
				name=name.substring(0,pos);
			}
			if(name.length()<=8)
			   newName=name+"_"+number;
			else
			   newName=name.substring(0,8)+"_"+number;
    		return getNextFieldName( used, newName );
    	}
    	return name;
    }
    public String getTypeNamse() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTypeKey() {
		return typeKey;
	}
	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}
	public String getCollectionKey() {
		return collectionKey;
	}
	public void setCollectionKey(String collectionKey) {
		this.collectionKey = collectionKey;
	}
	public String getMapKey() {
		return mapKey;
	}
	public void setMapKey(String mapKey) {
		this.mapKey = mapKey;
	}
	public String getFeatureStoreKey() {
		return featureStoreKey;
	}
	public void setFeatureStoreKey(String featureStoreKey) {
		this.featureStoreKey = featureStoreKey;
	}
	public List<ActualValueAttribute> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<ActualValueAttribute> attributes) {
		this.attributes = attributes;
	}
	
}
