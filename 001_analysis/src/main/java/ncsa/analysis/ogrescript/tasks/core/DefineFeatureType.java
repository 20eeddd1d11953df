/*
 * Merges the fields of dataset, base-geometry, field-list and schema values into one new feature
 * type. It publishes that type together with an empty collection, a per-source map of field
 * renames, and a store backed by a new temporary shapefile. wrappedExecute first reorders the
 * values, then reads each one's fields through DatasetUtils. Every list passes through
 * addFieldNameToMap, whose set of taken names is shared across all sources, so a later
 * non-geometry field never reuses a name already taken. The environment keys, geomKey and guidKeys
 * must be set before the task runs.
 */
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

import ncsa.analysis.types.OutputDescription;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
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
public class DefineFeatureType extends OgreScriptTask {

	private static final Logger logger = Logger.getLogger(DefineFeatureType.class);

    /**
     * Key under which the schema value's rename map is stored in fieldNameMap.
     */
    public static final String SCHEMA_FIELD_MAP_KEY = "maeviz.schema";
	public static final String FIELD_MAP_KEY = "maeviz.field";
	/**
	 * Value types, matched against ActualValueAttribute.getType(); values of any other type are
	 * dropped when the list is reordered.
	 */
	public static final String OUTPUT_PROP_TYPE_SCHEMA = "schema";
	public static final String OUTPUT_PROP_TYPE_DATASET = "dataset";
	public static final String OUTPUT_PROP_TYPE_FIELD = "field-key";
	public static final String OUTPUT_PROP_TYPE_GEOM = "base-geom-key";
    
	private String typeName;
    /**
     * Environment keys for the feature type, the empty collection, the rename map and the feature
     * store.
     */
    private String typeKey;
    private String collectionKey;
    private String mapKey;
    private String featureStoreKey = "feature.store";
    /**
     * A value whose name equals this is read with the geometry flag set, and a schema with this
     * name is moved to the front; it must not be null.
     */
    private String geomKey;
    /**
     * Names of values read with the GUID flag set; filled by setGuidKeys and needed before
     * execution.
     */
    private List<String> guidKeys;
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
         * The first value must be a dataset, a schema or a base geometry. Datasets and geometry
         * sources come first, then the extra fields; a schema goes last unless it provides the
         * geometry.
         */
        ActualValueAttribute baseValue = attributes.get(0);
        if(!baseValue.getType().equals(OUTPUT_PROP_TYPE_DATASET) && !baseValue.getType().equals(OUTPUT_PROP_TYPE_SCHEMA)&&!baseValue.getType().equals(OUTPUT_PROP_TYPE_GEOM))
        	throw new ScriptExecutionException("First value must be either 'dataset' or 'schema'");
       
        // Builds the order dataset and base-geometry values in script order, then every field-list
        // value, then the schema. For example, [dataset D, field A, schema S, geom G] becomes [D,
        // G, A, S], or [S, D, G, A] when S is named geomKey. If several schema values are given,
        // only the last is kept.
        List<ActualValueAttribute> newAttributes=new LinkedList<ActualValueAttribute>();
        ActualValueAttribute schemaProp=null;
        for(ActualValueAttribute attr:attributes)
        {
        	if(attr.getType().equals(OUTPUT_PROP_TYPE_DATASET))
        		newAttributes.add(attr);
        	else if(attr.getType().equals(OUTPUT_PROP_TYPE_SCHEMA))
        		schemaProp=attr;
        	else if(attr.getType().equals(OUTPUT_PROP_TYPE_GEOM))
        		newAttributes.add(attr);
        	
        }
       
        for(ActualValueAttribute attr:attributes)
        {
        	if(attr.getType().equals(OUTPUT_PROP_TYPE_FIELD))
        		newAttributes.add(attr);
         }

         // Renaming favours earlier sources, so a schema placed first keeps its own field names
         // and the others are renamed around it.
         if(schemaProp!=null)
         {
        	//set the first prop as the base schema to geometrytype.
        	if(schemaProp.getName().equals(geomKey))
        		newAttributes.add(0,schemaProp);
        	else //the lowest priority
        		newAttributes.add(schemaProp);
         }
       
        try {
             String datasetTypeName = null;
 			
     	     // Reset before rebuilding, so a failure before the type is built leaves the getter
     	     // returning null.
     	     featureType = null;
     	     List<AttributeType> mergedFields=new LinkedList<AttributeType>();

     	     HashSet<String> sumUsed=new HashSet<String>();

     	     for(ActualValueAttribute atr:newAttributes)
             {
     	    	List<AttributeType> curFields=new LinkedList<AttributeType>();
                String propertyName = atr.getName();
                boolean isGeomField=false;
                boolean isGUIDField=false;
                // Both flags depend only on the value's name, and they are passed on only for
                // schema and feature-dataset values.
                if(geomKey.equals(propertyName))
                    isGeomField=true;
                if(guidKeys.contains(propertyName))
                    isGUIDField=true;         
                if(atr.getType().equals(OUTPUT_PROP_TYPE_SCHEMA))
                {
               
                	curFields=DatasetUtils.getFieldsFromSchema((String)atr.getActualValue(),isGeomField,isGUIDField);
                    Map<String,String> nameMap=addFieldNameToMap(sumUsed,curFields);
                    fieldNameMap.put(SCHEMA_FIELD_MAP_KEY,nameMap);
                }
                else if(atr.getType().equals(OUTPUT_PROP_TYPE_DATASET))
                { 
                	// A value that is not itself a FeatureDataset is only logged here; a list is
                	// unwrapped below and other types fall through.
                	if(!(atr.getActualValue() instanceof FeatureDataset))
						logger.error("wrong instance");
                	
                		FeatureDataset dataset = null;
                		Object  aValue=atr.getActualValue();
                		// A non-empty list contributes only its first element. An empty list, or
                		// another type, yields no fields, and its empty rename map is stored under
                		// the last type name seen, which may be null.
                		if((aValue instanceof List) && ((List)aValue).size()>0)
                			aValue=((List)aValue).get(0);
                		
                		if(aValue instanceof FeatureDataset)
                		{
                			dataset=(FeatureDataset)aValue;
                			datasetTypeName = dataset.getSchema().getTypeName();
                			if(datasetTypeName==null)
                				throw new ScriptExecutionException("Feature name is missing: "+propertyName);
        					
        					curFields=DatasetUtils.getFieldsFromDataset(dataset,isGeomField,isGUIDField);
                		}
                		else if(aValue instanceof TableDataset)
	   					{
	   						TableDataset tDataset=(TableDataset)aValue;
	   						datasetTypeName = tDataset.getDataId().getLocation();
	   						curFields=DatasetUtils.getFieldsFromDataset(tDataset);
	   					}                 		
                           
                        // Two sources with the same type name share one key, so the later rename
                        // map replaces the earlier one.
                        Map<String,String> nameMap=addFieldNameToMap(sumUsed,curFields);
                        fieldNameMap.put(datasetTypeName,nameMap);
                      
                 }
                else if(atr.getType().equals(OUTPUT_PROP_TYPE_FIELD))
                {
                     
                     curFields=DatasetUtils.getFieldsFromFieldList((List)atr.getActualValue());
                     Map<String,String> nameMap=addFieldNameToMap(sumUsed,curFields);
                     fieldNameMap.put(FIELD_MAP_KEY,  nameMap);  
                }
                else if(atr.getType().equals(OUTPUT_PROP_TYPE_GEOM))
                {
                	// The value must itself be a FeatureDataset; only its geometry is taken, and
                	// its renames are keyed by its type name.
                	FeatureDataset dataset=(FeatureDataset)atr.getActualValue();
                	datasetTypeName = dataset.getSchema().getTypeName();
            		curFields=DatasetUtils.getGeomFromDataset(dataset);
                     Map<String,String> nameMap=addFieldNameToMap(sumUsed,curFields);
                     fieldNameMap.put(datasetTypeName,  nameMap);  
                }
                // Added after renaming, because addFieldNameToMap swaps renamed fields into
                // curFields in place.
                mergedFields.addAll(curFields);
              
             }
 			featureType = DatasetUtils.createFeatureTypeFromList(mergedFields, typeName);		
 			featureCollection = FeatureCollections.newCollection();
			
            environment.addOrSetEntry(collectionKey, featureCollection, false);
            environment.addOrSetEntry(typeKey, featureType, false);
         
            
            environment.addOrSetEntry(mapKey, fieldNameMap, false);
            
            // createTempFile makes a new empty file ending in .shp. The shapefile store writes the
            // type's schema to it, and the source for the type name is cast to a writable
            // FeatureStore.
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
                // Every failure is rethrown with this message and its cause attached, including
                // the missing-name check and a null geomKey or guidKeys.
                throw new ScriptExecutionException("Failed to create a feature type",e);
        }	
  	}
	/*
	 * For convert long name to short name
	 */
	private String getNextFieldName( Set<String> used, String name) {
	  	// Lowercasing makes the check case-insensitive, so "Area" clashes with "area"; a free name
	  	// is returned lowercased but not shortened.
	  	name=name.toLowerCase(Locale.ENGLISH);
    	if( used.contains( name ) ){
    		String newName="";
    		//lowerName _1-10
    		int number=1;
			// A trailing underscore with one to nine digits counts as a suffix, which is stripped
			// and incremented; nine digits always fit in an int.
			if(name.matches(".*_[0-9]{1,9}$")) {
				int pos=name.lastIndexOf('_');
				number=Integer.parseInt(name.substring(pos+1))+1;
				name=name.substring(0,pos);
			}
			// The base keeps at most 8 characters, so a taken "population" becomes "populati_1",
			// ten characters with a one-digit number.
			if(name.length()<=8)
			   newName=name+"_"+number;
			else
			   newName=name.substring(0,8)+"_"+number;
    		// Recursion repeats until a free name is found: with "area" and "area_1" taken, "Area"
    		// gives "area_1", then "area_2".
    		return getNextFieldName( used, newName );
    	}
    	return name;
    }
    /*
     * Maps each unique new field name to its original name, renaming fields whose names clash.
     */
    private Map<String,String> addFieldNameToMap(Set<String>sumUsed,List<AttributeType> curFields)
    {
    	 // The returned map runs from new name to original name, e.g. {"area_1": "AREA"}.
    	 Map<String,String> fieldNameMap = new HashMap<String,String>();
         for(int i=0;i<curFields.size();i++)
         {
        	 AttributeType field=curFields.get(i);
 			 String oldName = field.getLocalName();
 			 
 			String curName = oldName.toLowerCase(Locale.ENGLISH);
			// Geometry fields keep their lowercased name without a clash check, but that name is
			// still marked taken for later fields.
			if (!(field instanceof GeometryAttributeType))
				curName = getNextFieldName(sumUsed, oldName);
			        			
 			 sumUsed.add( curName );

 			 // Any difference, even case only, replaces the field with a copy under the new name
 			 // that keeps its binding, nillability and restriction.
 			 if( !curName.equals( oldName )){
 				 AttributeType newField =
 				 AttributeTypeFactory.newAttributeType( curName, field.getBinding(), field.isNillable(), field.getRestriction(),null,null);
 			
 				   curFields.set( i, newField );
 			 }
 			fieldNameMap.put( curName, oldName );
         }
         return fieldNameMap;
    }
	private List<AttributeType> handleField( String fieldsList)
	{
	     List<AttributeType> list=new LinkedList<AttributeType>();
	     return list;
	}
	private List<AttributeType> handleSchema( String schemaStr)
    {
		 List<AttributeType> list=new LinkedList<AttributeType>();
		 return list;
    }
	private List<AttributeType> handleDataset(FeatureDataset dataset)
    {   
		List<AttributeType> list=new LinkedList<AttributeType>();
		return list;
    }
    	
    /**
     * @return the featureType
     */
    public FeatureType getFeatureType() {
        return this.featureType;
    }

    /**
     * @param featureType the featureType to set
     */
    public void setFeatureType ( FeatureType featureType ) {
        this.featureType = featureType;
    }

    /**
     * @return the typeKey
     */
    public String getTypeKey() {
        return this.typeKey;
    }

    /**
     * @param typeKey the typeKey to set
     */
    public void setTypeKey ( String typeKey ) {
        this.typeKey = typeKey;
    }

    /**
     * @return the collectionKey
     */
    public String getCollectionKey() {
        return this.collectionKey;
    }

    /**
     * @param collectionKey the collectionKey to set
     */
    public void setCollectionKey ( String collectionKey ) {
        this.collectionKey = collectionKey;
    }

    /**
     * @return the featureCollection
     */
    public FeatureCollection getFeatureCollection() {
        return this.featureCollection;
    }

    /**
     * @param featureCollection the featureCollection to set
     */
    public void setFeatureCollection ( FeatureCollection featureCollection ) {
        this.featureCollection = featureCollection;
    }

    /**
     * @return the attributes
     */
    public List<ActualValueAttribute> getAttributes() {
        return this.attributes;
    }

    /**
     * @param attributes the attributes to set
     */
    public void setAttributes ( List<ActualValueAttribute> attributes ) {
        this.attributes = attributes;
    }
    
    /**
     * @return the mapKey
     */
    public String getMapKey() {
        return this.mapKey;
    }

    /**
     * @param mapKey the mapKey to set
     */
    public void setMapKey ( String mapKey ) {
        this.mapKey = mapKey;
    }

    /**
     * @return the geomKey
     */
    public String getGeomKey() {
        return this.geomKey;
    }

    /**
     * @param geomKey the geomKey to set
     */
    public void setGeomKey ( String geomKey ) {
        this.geomKey = geomKey;
    }

    /**
     * @return the guidKeys
     */
    public List<String> getGuidKeys() {
        return this.guidKeys;
    }

    /**
     * @param keys the guidKeys to set
     */
    public void setGuidKeys ( String keys) {
        // The string is turned into a list by OutputDescription.fromString; guidKeys stays null
        // until this is called.
        this.guidKeys = OutputDescription.fromString(keys);
    }

    /**
     * @return the typeName
     */
    public String getTypeName() {
        return this.typeName;
    }

    /**
     * @param typeName the typeName to set
     */
    public void setTypeName ( String typeName ) {
        this.typeName = typeName;
    }

    /**
     * @return the featureStoreKey
     */
    public String getFeatureStoreKey() {
        return this.featureStoreKey;
    }

    /**
     * @param featureStoreKey the featureStoreKey to set
     */
    public void setFeatureStoreKey ( String featureStoreKey ) {
        this.featureStoreKey = featureStoreKey;
    }
    
}
