/*
 * Looks up datasets of a given type across every repository known to the RepositoryManager and
 * reads resource files packaged in the hazard bundle. The three find methods share the same steps:
 * if no repositories are loaded, restore them from the saved state file; map the type to a schema
 * id; collect the dataset properties from all repositories; then resolve one or all entries into
 * Dataset objects through a DatasetParameter. getTableModel uses getInputFileStream to turn a
 * comma-separated bundle file into a Swing table model.
 */
package ncsa.maeviz.hazard.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.PreferenceManager;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class DataUtil  {
	private static final Logger logger = Logger.getLogger(DataUtil.class);

	/**
	 * Symbolic name of the bundle that getInputFileStream and getInputFileURL resolve file paths
	 * against.
	 */
	private static final String HAZARD_PLUGIN_ID = "ncsa.maeviz.hazard";

	
	/**
	 * Gathers the matching datasets from all repositories. Returns an empty array when no
	 * repository lists the type. Entries that do not resolve to a Dataset are logged and
	 * skipped, so the array can be shorter than the number of listed entries.
	 */
	public static Dataset[] findAllDatasetsByType(String datasetType) {
    	RepositoryManager rm = RepositoryManager.getInstance();
    	
    	Collection c = rm.getRepositories();
    	// If the restore throws FileNotFoundException, c stays empty, the loop below adds nothing,
    	// and the method returns an empty array.
    	if (c.size() == 0) {
    		// no repositories loaded yet, restore them from the saved manager state
    		String stateLoc = PreferenceManager.getInstance().getStringPreference("managerStatePathPreference");
    		RepositoryManager.getInstance().setStateLocation(stateLoc);
    		try {
    			RepositoryManager.getInstance().restoreAllFromFile();
    			c = rm.getRepositories();
    		} catch (FileNotFoundException e) {
    			logger.error(e);
    		}
    		
    	}
    	
    	List<DatasetProperties> dsPropertiesList = new LinkedList<DatasetProperties>();
    	
    	for (Iterator i=c.iterator(); i.hasNext();) {
    		Repository repo = (Repository)i.next();
    		List<DatasetProperties> datasetProperties = null;
    		
    		String id = datasetType;
    		// The lookup is repeated for every repository and always gives the same id. If a
    		// schema matches, its first descriptor's id replaces the type; otherwise the type
    		// string is used as the id.
    		SchemaDescriptor[] schemas = SchemaProvider.getSchemaDescriptorsByType(id);
    		if (schemas.length > 0) {
    			SchemaDescriptor descriptor = schemas[0];
    			id = descriptor.getId();
    		}
    		datasetProperties = repo.listDatasetPropertiesForType(id);
    		// Properties from all repositories are collected in repository order, so entries for
    		// the same type from different repositories all appear here.
    		dsPropertiesList.addAll(datasetProperties);
    	}
    	
    	if (dsPropertiesList.size() > 0) {
    		List<Dataset> datasetList = new ArrayList<Dataset>(dsPropertiesList.size());
    		for(DatasetProperties props: dsPropertiesList) {
    		    DatasetParameter dataSetParameter = new DatasetParameter(null, props.getDatasetUniqueId(), props.getTypeId());
    		    // The dataset must be resolved before getActualValue returns it; an entry that
    		    // cannot be resolved yields null and is skipped with an error log.
    		    dataSetParameter.resolveImmediately();
    		    Object obj = dataSetParameter.getActualValue();
    		    if (obj != null && obj instanceof Dataset) {
    		    	datasetList.add((Dataset)obj);
    		    } else {
    		    	logger.error("Could not resolve dataset: " + dataSetParameter.getDatasetId());
    		    }
    		}

    		// With three listed entries of which one fails to resolve, the array has length two.
    		return datasetList.toArray(new Dataset[datasetList.size()]);
    	}
    	return new Dataset[0];
		
	}
	

	/**
	 * Returns the dataset for the first properties entry of the type, taking repositories in
	 * iteration order. Returns null when no repository lists the type.
	 */
	public static Dataset findDatasetByType(String datasetType) {
		DatasetProperties datasetProperty = null;
		
    	RepositoryManager rm = RepositoryManager.getInstance();
    	
    	Collection c = rm.getRepositories();
    	if (c.size() == 0) {
    		// no repositories loaded yet, restore them from the saved manager state
    		String stateLoc = PreferenceManager.getInstance().getStringPreference("managerStatePathPreference");
    		RepositoryManager.getInstance().setStateLocation(stateLoc);
    		try {
				RepositoryManager.getInstance().restoreAllFromFile();
				c = rm.getRepositories();
			} catch (FileNotFoundException e) {
				// On this failure c stays empty, so the method returns null.
				e.printStackTrace();
			}
    		
    	}
    	
    	List<DatasetProperties> dsPropertiesList = new LinkedList<DatasetProperties>();
    	
    	for (Iterator i=c.iterator(); i.hasNext();) {
    		Repository repo = (Repository)i.next();
    		List<DatasetProperties> datasetProperties = null;
    		
    		String id = datasetType;
    		SchemaDescriptor[] schemas = SchemaProvider.getSchemaDescriptorsByType(id);
    		if (schemas.length > 0) {
    			SchemaDescriptor descriptor = schemas[0];
    			id = descriptor.getId();
    		}
    		datasetProperties = repo.listDatasetPropertiesForType(id);
    		dsPropertiesList.addAll(datasetProperties);
    	}
    	
    	if (dsPropertiesList.size() > 0) {
    		datasetProperty = dsPropertiesList.get(0);
    		
		    DatasetParameter dataSetParameter = new DatasetParameter(null, datasetProperty.getDatasetUniqueId(), datasetProperty.getTypeId());
		    dataSetParameter.resolveImmediately();
		    // The entry is not checked before the cast: the resolved value is returned as is, so
		    // it can be null.
		    return (Dataset) dataSetParameter.getActualValue();
    	}
    	return null;
		
	}
	
	/**
	 * fileName is a path inside the hazard bundle; the caller must close the returned stream.
	 */
	public static InputStream getInputFileStream(String fileName) throws IOException {
		Bundle bundle = Platform.getBundle(HAZARD_PLUGIN_ID);
		URL url = bundle.getEntry(fileName);
		return url.openStream();
	}

	public static URL getInputFileURL(String fileName) throws IOException {
		Bundle bundle = Platform.getBundle(HAZARD_PLUGIN_ID);
		// Under OSGi, getEntry returns null when the bundle has no entry at that path.
		return bundle.getEntry(fileName);
	}

	public static DefaultTableModel getTableModel(String dataFile) throws IOException {
		BufferedReader reader = null;
		InputStream is = null;
    	String line = null;
    	is = DataUtil.getInputFileStream(dataFile);
    	reader = new BufferedReader(new InputStreamReader(is));
    	line = reader.readLine();
    	
    	// The first line supplies the column headers. String.split drops trailing empty strings,
    	// so "a,b,," gives two headers, not four.
    	String parts[] = line.split(",");
    	
    	// The second line is read and discarded, so data rows start on the third line of the file.
    	line = reader.readLine();
    	
    	Vector<Vector<String>> rows = new  Vector<Vector<String>>();
    	Vector<String> colHeaders = new Vector<String>();
    	
    	for (String col: parts) {
    		colHeaders.add(col);
    	}
    	while ( (line = reader.readLine()) != null ) {
    		// Splitting is plain: quoted commas are not handled, and trailing empty fields are
    		// dropped as in the header.
    		parts = line.split(",");
    		Vector<String> row = new Vector<String>();
    		for (String str: parts) {
    			row.add(str);
    		}
    		rows.add(row);
    	}
    	reader.close();
    	// DefaultTableModel resizes each row vector to the number of headers, padding short rows
    	// with nulls and cutting long ones.
    	return new DefaultTableModel(rows, colHeaders);
	}

	/**
	 * Scans the type's entries in repository order and resolves the first one whose name equals
	 * datasetName, ignoring case, so "Shaking" matches "shaking".
	 */
	public static Dataset findDatasetByTypeAndName(String datasetType,
			String datasetName) {
		DatasetProperties datasetProperty = null;
		
		
    	Dataset dataset = null;
    	RepositoryManager rm = RepositoryManager.getInstance();
    	
    	Collection c = rm.getRepositories();
    	if (c.size() == 0) {
    		// no repositories loaded yet, restore them from the saved manager state
    		String stateLoc = PreferenceManager.getInstance().getStringPreference("managerStatePathPreference");
    		RepositoryManager.getInstance().setStateLocation(stateLoc);
    		try {
				RepositoryManager.getInstance().restoreAllFromFile();
				c = rm.getRepositories();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    		
    	}
    	
    	List<DatasetProperties> dsPropertiesList = new LinkedList<DatasetProperties>();
    	
    	for (Iterator i=c.iterator(); i.hasNext();) {
    		Repository repo = (Repository)i.next();
    		List<DatasetProperties> datasetProperties = null;
    		
    		String id = datasetType;
    		SchemaDescriptor[] schemas = SchemaProvider.getSchemaDescriptorsByType(id);
    		if (schemas.length > 0) {
    			SchemaDescriptor descriptor = schemas[0];
    			id = descriptor.getId();
    		}
    		datasetProperties = repo.listDatasetPropertiesForType(id);
    		dsPropertiesList.addAll(datasetProperties);
    	}
    	
    	if (dsPropertiesList.size() > 0) {
    		for (Iterator iterator = dsPropertiesList.iterator(); iterator.hasNext();) {
				datasetProperty = (DatasetProperties) iterator.next();
				// the first dataset whose name matches is returned
				if (datasetProperty.getName().equalsIgnoreCase(datasetName)) {
				    DatasetParameter dataSetParameter = new DatasetParameter(null, datasetProperty.getDatasetUniqueId(), datasetProperty.getTypeId());
				    dataSetParameter.resolveImmediately();
				    return (Dataset) dataSetParameter.getActualValue();
				}
	    		
			}

    		// Reached only when no name matched; dataset is never assigned, so this returns null.
    		return dataset;
    	}
    	return null;
		
	}

}
