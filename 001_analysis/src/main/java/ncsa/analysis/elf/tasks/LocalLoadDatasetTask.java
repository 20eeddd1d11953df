package ncsa.analysis.elf.tasks;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;
import ncsa.gis.types.DatasetId;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.FeatureUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.filter.ExpressionBuilder;
import org.geotools.filter.parser.ParseException;
import org.opengis.filter.Filter;

/**
 * Script task that puts a dataset, or a list of datasets, into the environment under key. Only one
 * source is used per run.
 */
public class LocalLoadDatasetTask extends OgreScriptTask {
	
	/** logger for this class */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** tag used to refer to this <code>ScriptTask</code> */
	public static final String TAG_SELF = "load-dataset";

	/** The key used to get the Dataset stored in the environment */
	private String key;
	
	/** A list of URIs */
	private List<URI> list;
	
	/**
	 * Created once per task instance and only ever appended to, so it keeps the results of every
	 * handleList call on this instance.
	 */
	private List<Dataset> outputList = new LinkedList<Dataset>();
	
	/** The URI of the thing we want to load */
	private URI datasetUri;
	
	/** Dataset ID */
	private DatasetId datasetId;
	
	/** The Dataset itself */
	private Dataset inputDataset;
	
	/**
	 * Applied only when roiFilter is the string "true".
	 */
	private RegionOfInterest roi;
	
	/** A String indication whether to filter the data by ROI */
	private String roiFilter;
	
	/** A String containing a user defined filter */
	private String userFilter;
	
	@Override
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		try {
			// A directly set Dataset wins over a URI, and a URI wins over the list. With none of
			// them set, the task fails.
			if (inputDataset != null) {
				handleInputDataset(monitor);
			} else if (datasetUri != null) {
				handleDatasetUri(monitor);
			} else if (list != null) {
				handleList(monitor);
			} else {
				throw new ScriptExecutionException("Must set an input dataset, a dataset as a URI, or list of datasets");
			}
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Failed to manipulate environment", e);
		} catch (DatasetCreationException e) {
			throw new ScriptExecutionException("Failed to load dataset", e);
		}
	}
	
	/**
	 * Method for handling a single input Dataset (ie, pass the object directly into the 
	 * 	environment). This pass-through method is used to allow the simplification of a
	 * 	task.
	 * @param monitor The Eclipse Platform Monitor object
	 * @throws EnvironmentAccessException 
	 */
	private void handleInputDataset(IProgressMonitor monitor) throws EnvironmentAccessException {
		environment.addEntry(key, inputDataset, false, true);
	}
	
	/**
	 * Method for handling the URI dataset as input
	 * @param monitor The Eclipse Platform Monitor object
	 * @throws ScriptExecutionException
	 * @throws DatasetCreationException
	 * @throws EnvironmentAccessException
	 */
	private void handleDatasetUri(IProgressMonitor monitor) throws ScriptExecutionException, 
																   DatasetCreationException, 
																   EnvironmentAccessException {
		Dataset dataset = handleDataset(datasetUri, monitor);
		environment.addEntry(key, dataset, false, true);
	}
	
	/**
	 * Method for handling the list
	 * @param monitor The Eclipse Platform Monitor object
	 * @throws EnvironmentAccessException 
	 * @throws ScriptExecutionException 
	 * @throws DatasetCreationException 
	 */
	private void handleList(IProgressMonitor monitor) throws EnvironmentAccessException, ScriptExecutionException, DatasetCreationException {
		
		Dataset dataset;
		
		// Items are taken as Object because a List<URI> may hold Dataset objects at run time.
		// Items that are neither are skipped without notice, and an empty list stores an empty
		// outputList.
		for (Object item : list) {
			
			if (item instanceof URI) {
				dataset = handleDataset((URI)item, monitor);
				outputList.add(dataset);
			} 
			if (item instanceof Dataset) {
				outputList.add((Dataset) item);
			}
		}
		
		environment.addEntry(key, outputList, false, true);
	}
	
	/**
	 * Given a URI, look up the dataset in the registry and apply any filters.
	 * @param uri The URI we'd like to dereference
	 * @param monitor The Eclipse Platform Monitor object
	 * @return The found <code>Dataset</code>
	 * @throws ScriptExecutionException 
	 * @throws DatasetCreationException 
	 */
	private Dataset handleDataset(URI uri, IProgressMonitor monitor) throws ScriptExecutionException, DatasetCreationException {
		/*
		 * This is complicated. Bear with me...
		 * 
		 * I am attempting to achieve a number of things here:
		 * 
		 * 1) Check that this has not been previously called so that the filters are not overwritten
		 * 2) If this is the first time calling this code, then we'll parse the URI into its constituent parts
		 * 3) Search against the repository
		 * 4) Set any filters for data extraction
		 * 
		 * Now to the code...
		 */

		logger.debug("Handling URI: " + uri);

		// Check filtering status. If the filter is null, then we haven't yet filtered the dataset. If it's not, 
		//	then don't re-query???
		if (datasetId == null) {
			
			// parse the URI into a dataset id: the value of the query's key/value pair
			// becomes the dataset key, everything before the '?' the location

			datasetId = new DatasetId();
			
			// Parsing runs only while datasetId is null, so an id set through setDatasetId
			// replaces the URI for the first lookup.
			String query = uri.getQuery();
			if (query != null) {
				// Example: "file:/data/roads.shp?key=roads" splits into ["key", "roads"], giving
				// key "roads" and location "file:/data/roads.shp". A query such as "a=b&c=d"
				// splits into three parts and sets no key.
				String[] pairs = StringUtils.split(query, '=');
				
				// check the key/value for holding the dataset key
				if ((pairs != null) && (pairs.length == 2) && (pairs[1] != null)) {
					datasetId.setKey(pairs[1]);
				}
				
				// everything before the '?' in the URI goes into the location
				String uriString = uri.toString();
				// Cuts at the first '?', which is present because getQuery returned non-null. Any
				// fragment after the query is dropped too.
				String location = uriString.substring(0, uriString.indexOf("?"));
				datasetId.setLocation(location);
				
			} else {
				// Without a query, the whole URI becomes the location and no key is set.
				datasetId.setLocation(uri.toString());
			}
			
		}
		
		
		// search against the repository
		DatasetResultTask resultTask = Registry.getInstance().findDataset(datasetId);
		try {
			// The monitor must be a HeirarchicalProgressMonitor or this cast throws
			// ClassCastException. The sub-monitor gets the parent's whole total work.
			resultTask.execute(new SubProgressMonitor(monitor, ((HeirarchicalProgressMonitor) monitor).getTotalWork()));
			
			// if the found dataset is a FeatureDataset, then handle any filters that
			// may exist. we handle two cases: a roi filtered case, or a generic
			// filtered case. the first case should set a static ROI-based filter for
			// restricting the dataset to a defined ROI. the other option is to filter the
			// dataset given a user-defined filter
			Dataset dataset = resultTask.getDataset();
			if (dataset instanceof FeatureDataset) {
				FeatureDataset featureDataset = ((FeatureDataset) dataset);
				
				// get the geometry name and type of the dataset's default geometry
				GeometryAttributeType geometryAttrType = featureDataset.getSchema().getDefaultGeometry();
				String geometryName = geometryAttrType.getLocalName();
				String geometryType = FeatureUtils.getGeomStr(geometryAttrType);
					
				// The comparison is case-sensitive, so "TRUE" or "yes" leaves the ROI unapplied.
				if ((roi != null) && (roiFilter != null) && (roiFilter.equals("true"))) {
					// This local shadows the roiFilter field for the rest of the block.
					Filter roiFilter = DatasetUtils.createFilterFromLocation(roi, geometryName, geometryType);
					featureDataset.setRoiFilter(roiFilter);
				}
				
				// get the user defined filter and apply the filter
				if ((userFilter != null) && (!userFilter.equals(Filter.INCLUDE.toString()))) {
					ExpressionBuilder builder = new ExpressionBuilder();
					// Parsed against the dataset's schema. A syntax error arrives as
					// ParseException and is rethrown as a ScriptExecutionException.
					Filter filter = (Filter) builder.parser(featureDataset.getSchema(), userFilter);
					featureDataset.setRegularFilter(filter);
				}
			}
			
			// Cleared after each successful lookup so that the next URI in a list is parsed
			// afresh. If the lookup throws above, the id stays set and the next call reuses it.
			datasetId = null;
			
			return dataset;

		} catch (TaskException e1) {
			throw new ScriptExecutionException("Could not find: " + uri + " in any repository");
		} catch (IOException e1) {
			throw new ScriptExecutionException("Failed to set filter", e1);
		} catch (ParseException e1) {
			throw new ScriptExecutionException("Failed to parse filter", e1);
		}
		
	}
	
	/*
	 * Below here are getters/setters for various properties
	 */
	
	/**
	 * Get the key used to lookup the output in the environment
	 * @return The key
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * Set the key used to lookup the output in the environment
	 * @param key The key
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Get the Dataset ID descriptor for the dataset
	 * @return the Dataset ID descriptor for this DatasetResultTask
	 */
	public DatasetId getDatasetId() {
		return datasetId;
	}
	
	/**
	 * Set the Dataset ID descriptor for the dataset
	 * @param datasetId the Dataset ID descriptor for this DatasetResultTask
	 */
	public void setDatasetId(DatasetId datasetId) {
		this.datasetId = datasetId;
	}
	
	/**
	 * Returns the URI. The Dataset overload of setDataset fills inputDataset instead.
	 */
	public URI getDataset() {
		return datasetUri;
	}
	
	/**
	 * Set the URI of the thing we want to load
	 * @param datasetUri The URI
	 */
	public void setDataset(URI datasetUri) {
		this.datasetUri = datasetUri;
	}
	
	/**
	 * Set the Dataset to be passed directly into the environment
	 * @param inputDataset The Dataset
	 */
	public void setDataset(Dataset inputDataset) {
		this.inputDataset = inputDataset;
	}
	
	/**
	 * Set the URI as a string to be converted to a URI object
	 * @param datasetString
	 */
	public void setDatasetString(String datasetString) {
		logger.debug("Setting datasetUri: " + datasetString + " for task with key " + key);
		
		try {
			// A malformed string is rejected with an IllegalArgumentException and leaves datasetUri
			// at its previous value.
			this.datasetUri = new URI(datasetString);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Malformed dataset URI: " + datasetString, e);
		}
	}
	
	public void setInputDataset(Dataset inputDataset) {
		// inputDataset must not be null here, because the debug message calls getFriendlyName on
		// it.
		logger.debug("Setting dataset: " + inputDataset.getFriendlyName() + " for task with key " + key);
		
		this.inputDataset = inputDataset;
	}
	
	/**
	 * Get the list of URIs
	 * @return The list
	 */
	public List<URI> getList() {
		return list;
	}
	
	/**
	 * Set the list of URIs
	 * @param list The list of URIs
	 */
	public void setList(List<URI> list) {
		this.list = list;
	}
	
	/**
	 * Get the indication of whether or not the ROI should be used to filter the results
	 * @return The indication of use (true || false)
	 */
	public String getRoiFilter() {
		return roiFilter;
	}
	
	/**
	 * Set the indication of whether or not the ROI should be used to filter the results
	 * @param roiFilter The indication of use (true || false)
	 */
	public void setRoiFilter(String roiFilter) {
		this.roiFilter = roiFilter;
	}
	
	/**
	 * Get the user-defined filter string for filtering the dataset
	 * @return The filter string
	 */
	public String getUserFilter() {
		return userFilter;
	}
	
	/**
	 * Set the user-defined filter string for filtering the dataset
	 * @param userFilter The filter string
	 */
	public void setUserFilter(String userFilter) {
		this.userFilter = userFilter;
	}
	
	public RegionOfInterest getRoi() {
		return roi;
	}
	
	public void setRoi(RegionOfInterest roi) {
		this.roi = roi;
	}
	
}
