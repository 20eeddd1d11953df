/*
 * Picks a dataset from the first registered repository, loads it and logs the region codes found
 * by a bounding-box search over its data store. execute takes the first repository ID and that
 * repository's first dataset properties, switching to the second when the first is named
 * "USCounties". It resolves them through the Registry, runs the returned loading task and passes
 * the loaded data store with the properties to DatasetUtils.findRegionsByBoundingBox. The matching
 * codes are only written to the log.
 */
package ncsa.gis.analysis.tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;
import ncsa.gis.types.Task;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class FeatureOverlapTask implements Task {
	
	/** Logger. */
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/** Parameters */
	public static final String PARAM_BOUNDARY = "PARAM_BOUNDARY";
	public static final String PARAM_INPUT = "PARAM_INPUT";
	
	private FeatureDataset boundaryDataset;
	private FeatureDataset inputDataset;
	private FeatureDataset boundingRegions;

	public FeatureOverlapTask() {
	}

	/**
	 * Any failure, including an empty repository or property list, surfaces as a TaskException.
	 */
	@SuppressWarnings("unchecked")
	public void execute(IProgressMonitor monitor) throws TaskException {
		try {
			String[] repositories = RepositoryManager.getInstance().getRepositoryIds();
			Repository repository = RepositoryManager.getInstance().getRepository(repositories[0]);
			
			GISDatasetProperties property = (GISDatasetProperties) repository.listAllDatasetProperties().get(0);
			// When the first entry is named "USCounties", index 1 is used instead, so the list
			// then needs at least two entries.
			if (property.getName().equals("USCounties")) {
				property = (GISDatasetProperties) repository.listAllDatasetProperties().get(1);
			}
			
			DatasetResultTask datasetTask = Registry.getInstance().findDataset(property.getDatasetUniqueId());
			// getDataset is read only after this loading task's execute has run.
			datasetTask.execute(monitor);
			FeatureDataset dataset = (FeatureDataset)datasetTask.getDataset();
			logger.debug("Dataset Name: "+ dataset.getFriendlyName());
			
			List<String> filterResult = (List<String>) DatasetUtils.findRegionsByBoundingBox(
					dataset.getFeatureSource().getDataStore(),
					property, 
					monitor);
			
			for (String region : filterResult) {
				logger.debug("fipsCode: "+region);
			}
			
			// log when no match was found
			if (filterResult.size() == 0) {
				logger.debug("No results...");
			}
		} catch (Exception e) {
			throw new TaskException("Failed to find regions", e);
		}
	}

	public FeatureDataset getBoundaryDataset() {
		return boundaryDataset;
	}

	public void setBoundaryDataset(FeatureDataset boundaryDataset) {
		this.boundaryDataset = boundaryDataset;
	}

	public FeatureDataset getBoundingRegions() {
		return boundingRegions;
	}
	
	public FeatureDataset getInputDataset() {
		return inputDataset;
	}

	public void setInputDataset(FeatureDataset inputDataset) {
		this.inputDataset = inputDataset;
	}

	/**
	 * Single entry under "boundaries", holding whatever boundingRegions refers to at the time of
	 * the call.
	 */
	public Map<String, Dataset> getResults() {
		Map<String,Dataset> resultsMap = new HashMap<String,Dataset>();
		resultsMap.put("boundaries", boundingRegions);
		return resultsMap;
	}
	
}
