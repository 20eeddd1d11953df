/*
 * Reports the feature count of the configured feature source as a task's work increment, ignoring
 * the task argument.
 */
package ncsa.analysis.ogrescript.tasks.core;

import java.io.IOException;

import ncsa.tools.ogrescript.ITask;
import ncsa.tools.ogrescript.IWorkIncrementProvider;

import org.geotools.data.FeatureSource;

public class FeatureIteratorWorkProvider implements IWorkIncrementProvider
{
    private FeatureSource featureSource;
	
    public int getWorkIncrement(ITask task) {
    	System.err.println("Getting work increment");
        try {
			// Each call fetches the features again; an IOException yields 0, and a null source
			// throws.
			return featureSource.getFeatures().size();
		} catch (IOException e) {
			return 0;
		}
    }

	public FeatureSource getFeatureSource() {
		return featureSource;
	}

	public void setFeatureSource(FeatureSource featureSource) {
		this.featureSource = featureSource;
	}
}
