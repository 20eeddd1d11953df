/*
 * Wraps an electrical loss computation as an analysis. initialize copies the inventory,
 * fragilities, hazard, fragility map and result name from the parameter map into one task object,
 * execute runs that task, and getResults hands back its output. The task must be initialized
 * before execute is called.
 */
package ncsa.maeviz.lifeline.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.AnalysisParameter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.lifeline.tasks.ComputeElectricalLoss;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class ElectricalLoss extends Analysis{

	private final Logger logger  = Logger.getLogger(getClass());
	public final static String ID =  ElectricalLoss.class.getName();
	
	/**
	 * This single task instance is shared by initialize, execute and getResults.
	 */
	private ComputeElectricalLoss computeElectricalLoss = null;
	
	public ElectricalLoss() {
		computeElectricalLoss = new ComputeElectricalLoss();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// Five steps of 10 report 50 of the 60 declared units, and then done ends the task.
		monitor.beginTask(Messages.getString("ElectricalLoss.init"), 60);
		computeElectricalLoss.setInventory((FeatureDataset)((AnalysisParameter)map.get("inventory")).getActualValue());
		monitor.worked(10);
		computeElectricalLoss.setFragilities((FragilityDataset)((AnalysisParameter)map.get("fragilities")).getActualValue());
		monitor.worked(10);
		computeElectricalLoss.setHazard((RasterDataset)((AnalysisParameter)map.get("hazard")).getActualValue());
		monitor.worked(10);
		// The fragility map is passed as a raw Map, so the types of its keys and values are not
		// checked here.
		computeElectricalLoss.setFragilityMap((Map)((AnalysisParameter)map.get("fragilityMap")).getActualValue());
		monitor.worked(10);
		computeElectricalLoss.setResultName((String)((AnalysisParameter)map.get("resultName")).getActualValue());
		monitor.worked(10);
		monitor.done();
	}

	/**
	 * The task is called with no catch block, so this method declares no checked exception.
	 */
	public void execute(IProgressMonitor monitor)  {
		computeElectricalLoss.execute(monitor);
	}

	@Override
	public Map<String, Dataset> getResults() {
		return computeElectricalLoss.getResults();
	}

}
