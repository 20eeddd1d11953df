/*
 * Adapts an AggregateToPolygonTask to the Analysis lifecycle. initialize reads the polygon, the
 * dataset, the field map and the result name from the inherited parameter map and hands them to
 * the task. execute then runs that task, and getResults returns the task's results. initialize has
 * to run before execute, since the task gets its inputs only there.
 */
package ncsa.gis.analysis.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.tasks.AggregateToPolygonTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Analysis;

import org.eclipse.core.runtime.IProgressMonitor;

public class AggregateToPolygon extends Analysis
{
	public static final String PARAM_FIELDS = "fields"; //$NON-NLS-1$
	public static final String PARAM_DATASET = "dataset"; //$NON-NLS-1$
	public static final String PARAM_POLYGON = "polygon"; //$NON-NLS-1$
	
	public static final String ID = AggregateToPolygon.class.getName();
	
	/**
	 * Created along with the analysis. setAggregate can swap it, but a swapped-in task has none of
	 * the inputs that an earlier initialize set.
	 */
	private AggregateToPolygonTask aggregate = new AggregateToPolygonTask();
	
	@Override
	public void initialize(IProgressMonitor monitor) 
	{
		monitor.beginTask(Messages.getString("AggregateToPolygon.initializing"), 40); //$NON-NLS-1$
		
		aggregate.setPolygon((FeatureDataset) map.get(PARAM_POLYGON).getActualValue());
		
		monitor.worked(10);
		
		aggregate.setDataset((FeatureDataset) map.get(PARAM_DATASET).getActualValue());
		
		monitor.worked(10);
		
		aggregate.setFields((Map<String, String>) map.get(PARAM_FIELDS).getActualValue());
		aggregate.setResultName((String) map.get("resultName").getActualValue()); //$NON-NLS-1$
		
		monitor.worked(10);
		monitor.done();
	}

	@Override
	public void execute(IProgressMonitor monitor) {
		// The task is run without a try block, so anything it throws reaches the caller unchanged.
		aggregate.execute(monitor);
	}

	@Override
	public Map<String, Dataset> getResults() 
	{
		return aggregate.getResults();
	}

	public AggregateToPolygonTask getAggregate() {
		return aggregate;
	}

	public void setAggregate(AggregateToPolygonTask aggregate) {
		this.aggregate = aggregate;
	}

	@Override
	public String getName() 
	{
		return Messages.getString("AggregateToPolygon.name"); //$NON-NLS-1$
	}
}
