package ncsa.maeviz.unittest.util;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.PreferenceManager;

/**
 * This class provides some static utility methods that are useful in unit testing 
 * model engine components, like
 * brokers, executors, etc. These methods are typically useful when performing
 * complicated initialization.
 *
 */
public class UnitTestUtil {
    
	/**
	 * This method will search within the RepositoryManager for the services
	 * and return the dataset with the provided name.
	 * 
	 * @param typeName the global Type id 
	 * @param datasetName the name of the dataset to return
	 * @return the found Dataset
	 */
    public static Dataset findDatasetByTypeAndName ( String typeName, String datasetName ) {
        
        // Get the repository manager instance
        RepositoryManager manager = RepositoryManager.getInstance();
        
        // Get the set of repositories
        Collection repositories = manager.getRepositories();
        
        // The state file is read only when no repositories are loaded; once any exist, it is never
        // read again.
        if ( repositories.size() == 0 ) {
            //
            // The repositories have not been initialized, yet, so load from the status file
            //
            
            String statePath = PreferenceManager.getInstance().getStringPreference("managerStatePathPreference");
            RepositoryManager.getInstance().setStateLocation(statePath);
            try {
				RepositoryManager.getInstance().restoreAllFromFile();
				
				// Fetch the repositories again so the loop sees the ones just restored.
				repositories = manager.getRepositories();
			} catch (FileNotFoundException e) {
				// If the state file is missing, the caller is told through an unchecked exception.
				throw new IllegalStateException("Repository state file not found: " + statePath, e);
			}
        }
        
        Collection<DatasetProperties> dataList = new LinkedList<DatasetProperties>();
        
        // Loop over all repositories collecting their datasets of the given type
        for ( Iterator iter = repositories.iterator();iter.hasNext(); )  {
            
            // Get the repository
            Repository currRepository = (Repository) iter.next();
            
            // Reset for each repository, since the translation below overwrites it.
            String cType = typeName;
            
            SchemaDescriptor[] list = SchemaProvider.getSchemaDescriptorsByType(cType);
            //Attempt translation incase a human friendly name was used for type rather than an internal id.
            if(list.length > 0){
            	// Only the first matching descriptor is used when several share the type name.
            	cType =  list[0].getId();
            }
                      
            // Get the names of all datasets of the given type provided by this repository
            dataList.addAll(currRepository.listDatasetPropertiesForType(cType));
                    
            
            
           
        }
        //--- End Repository Loop ---
        
        if ( dataList.size() > 0 ) {
            // Repositories contain datasets of requested type
            Dataset ds = null;
            for ( Iterator iter = dataList.iterator();iter.hasNext(); )  {
                // Get the name of this dataset
            	DatasetProperties currDataset = (DatasetProperties) iter.next();
                // Names match case-insensitively, and the first match wins, in repository
                // iteration order, so a same-named dataset in a later repository is never
                // returned.
                if ( currDataset.getName().equalsIgnoreCase(datasetName) ) {
                    // DatasetParameter is configured
                    DatasetParameter dsParam = new DatasetParameter ( null, currDataset.getDatasetUniqueId(), currDataset.getTypeId() );
                    // Resolve the dataset immediately
                    dsParam.resolveImmediately();
                    ds = (Dataset) dsParam.getActualValue();
                    
                    break;
                }
            }
            // Stays null when no dataset name matched.
            return ds;
        } else {
            // An empty list gives the same null result as a failed name match.
            return null;
        }
    }
    
    /**
     * Handles only String, Double, Boolean and Integer; any other type, or a null value, gives
     * null with no name set.
     */
    public static AttributeParameter createAttributeParameter ( String name, Object value ) {
        AttributeParameter ap = null;
        if ( value instanceof String ) {
            ap = new AttributeParameter((String)value);
            ap.setName(name);
        } else if ( value instanceof Double ) {
            ap = new AttributeParameter(((Double)value).doubleValue() );
            ap.setName(name);
        } else if ( value instanceof Boolean ) {
            ap = new AttributeParameter( (Boolean)value );
            ap.setName(name);
        } else if ( value instanceof Integer ) {
            ap = new AttributeParameter(((Integer)value).intValue() );
            ap.setName(name);
        }
        return ap;
    }
    
    
    public static Dataset getRequiredDataset(String location) throws Exception {	
        	DatasetId id = new DatasetId();
        	id.setLocation(location);
        	
        	SchemaDescriptor schemaDescriptor = null;
        		
        	return RepositoryManager.getInstance().retrieveDataset(id, new FakeProgressMonitor() , null );
    }

}
