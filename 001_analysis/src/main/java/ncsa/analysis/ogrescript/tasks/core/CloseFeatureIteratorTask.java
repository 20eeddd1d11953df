/*
 * Script task that closes the feature iterator passed in through its setter, and turns any failure
 * from the close, runtime errors included, into a ScriptExecutionException.
 */
package ncsa.analysis.ogrescript.tasks.core;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.FeatureIterator;

public class CloseFeatureIteratorTask extends OgreScriptTask {
	// input
	private FeatureIterator featureIterator;
	
	public CloseFeatureIteratorTask() {
	}

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		try {
			// If no iterator was set, the null dereference is caught as a Throwable and reported
			// as a failure to close.
			featureIterator.close();
		} catch (Throwable e) {
			throw new ScriptExecutionException("Failed to close feature iterator", e);
		}
	}

	/**
	 * @return the featureIterator
	 */
	public FeatureIterator getFeatureIterator() {
		return featureIterator;
	}

	/**
	 * @param featureIterator the featureIterator to set
	 */
	public void setFeatureIterator(FeatureIterator featureIterator) {
		this.featureIterator = featureIterator;
	}
}
