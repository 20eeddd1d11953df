/*
 * Extends the per-feature task base, but its feature handler and both setters that take lists of
 * datasets have empty bodies, so the lists passed in are not stored.
 */
package ncsa.analysis.gis.tasks;

import java.util.List;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.Dataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class AppendFeatureDatasetsTask extends SimpleFeatureTask  {

	
	@Override
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		
		
	}
	
	public void setDatasets(List<Dataset> iteratingDatasets){
		
	}
	
	public void setIteratingDataset(List<Dataset> iteratingDatasets){
		
	}

}
