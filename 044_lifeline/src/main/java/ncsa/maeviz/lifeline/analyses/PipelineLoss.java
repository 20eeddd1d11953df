/*
 * Exposes a pipeline loss computation as an analysis by delegation. One task object is built in
 * the constructor. initialize feeds it the inventory, fragilities, hazard, fragility map and
 * result name taken from the parameter map, execute runs it, and getResults returns its datasets.
 * Calls must go in the order initialize, execute, then getResults.
 */
package ncsa.maeviz.lifeline.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.AnalysisParameter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.lifeline.tasks.ComputePipelineLoss;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class PipelineLoss extends Analysis{
	private final Logger logger  = Logger.getLogger(getClass());
	public final static String ID =  PipelineLoss.class.getName();
	
	private ComputePipelineLoss computePipelineLoss = null;
	
	public PipelineLoss() {
		computePipelineLoss = new ComputePipelineLoss();
	}

	public void initialize(IProgressMonitor monitor) {
		// Progress: 60 units are declared, five steps of 10 report 50 of them, and then done ends
		// the task.
		monitor.beginTask(Messages.getString("PipelineLoss.init"),60);
		computePipelineLoss.setInventory((FeatureDataset)((AnalysisParameter)map.get("inventory")).getActualValue());
		monitor.worked(10);
		computePipelineLoss.setFragilities((FragilityDataset)((AnalysisParameter)map.get("fragilities")).getActualValue());
		monitor.worked(10);
		computePipelineLoss.setHazard((RasterDataset)((AnalysisParameter)map.get("hazard")).getActualValue());
		monitor.worked(10);
		// This is a cast to a raw Map, so the types of the entries inside are not checked at this
		// point.
		computePipelineLoss.setFragilityMap((Map)((AnalysisParameter)map.get("fragilityMap")).getActualValue());
		monitor.worked(10);
		computePipelineLoss.setResultName((String)((AnalysisParameter)map.get("resultName")).getActualValue());
		monitor.worked(10);
		monitor.done();
	}

	/**
	 * Delegates directly to the task, with no catch block, so any exception from the task reaches
	 * the caller.
	 */
	public void execute(IProgressMonitor monitor)  {
		computePipelineLoss.execute(monitor);
	}

	public Map<String, Dataset> getResults() {
		return computePipelineLoss.getResults();
	}

}
