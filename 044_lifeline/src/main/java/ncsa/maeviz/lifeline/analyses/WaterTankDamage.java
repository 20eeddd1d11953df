/*
 * Runs a water tank damage computation through the analysis framework. The constructor makes one
 * task object, initialize sets its inventory, fragilities, mapping, hazard, result name and
 * fragility type from the parameter map, execute runs it, and getResults returns its output
 * datasets. initialize must come first, since it is the only place these inputs are set.
 */
package ncsa.maeviz.lifeline.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.AnalysisParameter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.lifeline.tasks.ComputeWaterTankDamage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class WaterTankDamage extends Analysis{

	private final Logger logger  = Logger.getLogger(getClass());
	public final static String ID =  WaterTankDamage.class.getName();
		
	/**
	 * This is the one task instance that all three methods share.
	 */
	private ComputeWaterTankDamage computeWaterLoss = null;
	
	public WaterTankDamage() {
		computeWaterLoss = new ComputeWaterTankDamage();
	}
	
	@Override
	public void initialize(IProgressMonitor monitor) {	
		// Four steps of 10 and two steps of 5 make up 50 of the 60 declared units.
		monitor.beginTask(Messages.getString("WaterTankDamage.init"),60);
		computeWaterLoss.setInventory((FeatureDataset)((AnalysisParameter)map.get("inventory")).getActualValue());
		monitor.worked(10);
		computeWaterLoss.setFragilities((FragilityDataset)((AnalysisParameter)map.get("fragilities")).getActualValue());
		monitor.worked(10);
		// Here the mapping key is fragilityMap and its value is cast to MappingDataset, whereas
		// ElectricalLoss casts the same key to a raw Map.
		MappingDataset md = ((MappingDataset)((AnalysisParameter)map.get("fragilityMap")).getActualValue());
		computeWaterLoss.setMapping(md);
		monitor.worked(10);
		computeWaterLoss.setHazard((RasterDataset)((AnalysisParameter)map.get("hazard")).getActualValue());
		monitor.worked(10);
		computeWaterLoss.setResultName((String)((AnalysisParameter)map.get("resultName")).getActualValue());
		monitor.worked(5);
		// The fragility type is read from the fragType parameter as a String.
		computeWaterLoss.setFragilityType((String)((AnalysisParameter)map.get("fragType")).getActualValue());
		monitor.worked(5);
		monitor.done();
	}
	
	@Override
	public void execute(IProgressMonitor monitor) {
		computeWaterLoss.execute(monitor);		
	}

	@Override
	public Map<String, Dataset> getResults() {
		return computeWaterLoss.getResults();
	}	
}
