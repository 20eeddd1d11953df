/*
 * Wraps BuildingRetrofitCostEstimationTask as an Analysis. initialize copies these inputs from the
 * inherited parameter map into the task: buildings, the retrofit cost table, fragilities, the
 * fragility mapping, the result name, and an optional discount-rate mapping. execute runs the task
 * and, on TaskException, logs and rethrows it unchecked. getResults returns the task's datasets.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.BuildingRetrofitCostEstimationTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingRetrofitCostEstimationAnalysis extends Analysis{
	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = BuildingRetrofitCostEstimationAnalysis.class.getName();
	
	private BuildingRetrofitCostEstimationTask buildingRetrofitCostEstimator = new BuildingRetrofitCostEstimationTask();
	@Override
	public void execute(IProgressMonitor monitor) {
		try {
			buildingRetrofitCostEstimator.execute(monitor);
		} catch (TaskException e) {
			logger.error("Error executing Building Retrofit Cost Estimation Analysis: ", e);
			throw new RuntimeException("Error executing Building Retrofit Cost Estimation Analysis", e);
		}
	}
	
	@Override
	public Map<String, Dataset> getResults() {
		return buildingRetrofitCostEstimator.getResults();
	}
	
	@Override						
	public void initialize(IProgressMonitor monitor) {
		// Six steps of 10 units give the declared 60. The optional discount-rate step counts its
		// 10 units whether or not the setter runs.
		monitor.beginTask(Messages.getString("BuildingRetrofitCostEstimationAnalysis.Initializing"), 60);
		// Buildings come from the buildingv4 key, not from buildings as in the other analyses, so
		// the parameter map must use that name.
		buildingRetrofitCostEstimator.setBuildings((FeatureDataset)map.get("buildingv4").getActualValue());
		monitor.worked(10);
		buildingRetrofitCostEstimator.setBuildingRetrofitCostData((TableDataset)map.get("buildingRetrofitCostData").getActualValue());
		monitor.worked(10);
		// The discount-rate mapping is optional. It is applied only when the key exists and holds
		// a MappingDataset, and any other value is ignored.
		if(map.containsKey("discountRateMapping") && map.get("discountRateMapping").getActualValue() instanceof MappingDataset) { 
			buildingRetrofitCostEstimator.setDiscountRateMapping((MappingDataset)map.get("discountRateMapping").getActualValue());
		}
		monitor.worked(10);
		buildingRetrofitCostEstimator.setFragilities((FragilityDataset)map.get("fragilities").getActualValue());
		monitor.worked(10);
		buildingRetrofitCostEstimator.setFragMapping((MappingDataset)map.get("fragility-mapping").getActualValue());
		monitor.worked(10);
		buildingRetrofitCostEstimator.setResultName((String)map.get("resultName").getActualValue());
		monitor.worked(10);
	}
	

}
