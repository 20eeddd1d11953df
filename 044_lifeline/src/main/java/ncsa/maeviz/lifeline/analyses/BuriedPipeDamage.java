/*
 * Adapts a buried pipe damage computation to the analysis framework. The constructor creates one
 * task object, initialize copies each named parameter value into it, execute runs it, and
 * getResults returns what it produced. initialize must run before execute, because that is the
 * only place where the task receives its pipes, hazard, fragilities, mapping and result name.
 */
package ncsa.maeviz.lifeline.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.AnalysisParameter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.lifeline.tasks.ComputeBuriedPipeDamage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BuriedPipeDamage extends Analysis{
	
	private final Logger logger  = Logger.getLogger(getClass());
	public final static String ID =  BuriedPipeDamage.class.getName();
	
	/**
	 * Created once for each analysis and then reused; all three methods act on this same instance.
	 */
	private ComputeBuriedPipeDamage computeBuriedPipeDamage = null;
	
	public BuriedPipeDamage() {
		computeBuriedPipeDamage = new ComputeBuriedPipeDamage();
	}

	@Override
	public void execute(IProgressMonitor monitor) {
		// A TaskException is logged at error level and rethrown as an unchecked exception.
		try {
			computeBuriedPipeDamage.execute(monitor);
		} catch (TaskException e) {			
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Map<String, Dataset> getResults() {
		return computeBuriedPipeDamage.getResults();
	}


	/**
	 * Each parameter is looked up by key, unwrapped and cast, so a value of another type fails
	 * with a ClassCastException. Five steps of 10 fill the 50 units given to beginTask.
	 */
	@Override
	public void initialize(IProgressMonitor monitor) {
		monitor.beginTask(Messages.getString("BuriedPipeDamage.init"), 50);
		computeBuriedPipeDamage.setBuriedPipes((FeatureDataset)((AnalysisParameter)map.get("buriedpipes")).getActualValue());
		monitor.worked(10);
		
		computeBuriedPipeDamage.setHazard((RasterDataset)((AnalysisParameter)map.get("hazard")).getActualValue());
		monitor.worked(10);
		computeBuriedPipeDamage.setFragilities((FragilityDataset)((AnalysisParameter)map.get("pipefragilities")).getActualValue());
		monitor.worked(10);
		computeBuriedPipeDamage.setMapping((MappingDataset)((AnalysisParameter)map.get("fragilitymapping")).getActualValue());
		monitor.worked(10);
		computeBuriedPipeDamage.setResultName((String)((AnalysisParameter)map.get("resultName")).getActualValue());
		monitor.worked(10);
	}
}
