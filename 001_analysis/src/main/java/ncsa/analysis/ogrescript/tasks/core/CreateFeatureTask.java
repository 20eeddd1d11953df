package ncsa.analysis.ogrescript.tasks.core;

import java.util.HashMap;
import java.util.Map;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataUtilities;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.IllegalAttributeException;

/**
 * This task extends the AnalysisBaseTask
 * and provides the ability to create a "feature" result.
 * The developer has to populate the resultMap with
 * key-value pairs where the key is the name of the column.
 * The task then creates a feature with this.
 * 
 *
 */
abstract public class CreateFeatureTask extends AnalysisBaseTask {
	/**
	 * The lock is static, so additions from every instance of every subclass are serialized, even
	 * for different collections.
	 */
	static protected Object lock = new Object();

	// Result Schema. Developer is responsible for creating this
	protected DefaultFeatureType resultType;
	
	// Map containing result data. This is to be populated by the developer
	protected Map<String, Object> resultMap = new HashMap<String, Object>();

	// This is a collection of all resultant features. The developer should
	// add one feature to this collection per result or call addResult() 
	// once per results. The appropriate lock should be grabbed before
	// adding features to this collection
	protected FeatureCollection resultCollection;
	
	public CreateFeatureTask() {
		
	}

	/**
	 * Called at the beginning of processing to
	 * allow pre-processing work to occur
	 */
	protected void preProcess() throws ScriptExecutionException {
		// default is to do nothing
	}

	/**
	 * Called at the end of processing to
	 * allow post-processing work to occur
	 */
	protected void postProcess() throws ScriptExecutionException {
		// default is to do nothing
	}

	/**
	 * This method should perform all of its work and
	 * place the result in the resultMap object.
	 * 
	 * @param monitor The progress monitor for displaying progress
	 * @throws ScriptExecutionException Thrown if anything goes wrong
	 */
	abstract protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException;

	@Override
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		try {
			// Order matters: handleFeature fills resultMap before the feature is built and added,
			// and postProcess runs only after the add succeeds.
			preProcess();
			handleFeature(monitor);
			addResult(createFeatureResult());
			postProcess();
		}
		catch (ScriptExecutionException e) {
			// Only ScriptExecutionException is logged here before rethrowing. Runtime exceptions
			// pass through unlogged.
			error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Creates a feature instance from the resultMap.
	 * This method assumes that all fields in the result map are
	 * set appropriately. Any errors will case an exception to
	 * be thrown.
	 * 
	 * @return the feature
	 * @throws ScriptExecutionException thrown if the feature could not be created.
	 */
	protected Object createFeatureResult() throws ScriptExecutionException {
		String fieldName = null;
		try {
			// The template supplies the schema defaults for any attribute missing from resultMap.
			Feature feature = DataUtilities.template(resultType);
			// resultMap is not cleared here, so keys from an earlier run on the same task stay in
			// place unless overwritten.
			for (String key: resultMap.keySet()) {
				// The key is remembered so that the error message can name the field that was
				// rejected.
				fieldName = key;
		        feature.setAttribute(key, resultMap.get(key));
			}
			
			return feature;
		} catch (IllegalAttributeException e) {
			throw new ScriptExecutionException("Failed to field with label " + fieldName, e);
		}
	}

	/**
	 * Adds the feature to the result collection.
	 * 
	 * @param result The feature result to add.
	 */
	protected void addResult(Object result) {
		synchronized(lock) {
			// The result must be a Feature, or the cast fails inside the lock.
			Feature feature = (Feature) result;
			resultCollection.add(feature);
		}
	}

	/**
	 * @return the resultType
	 */
	public DefaultFeatureType getResultType() {
		return resultType;
	}

	/**
	 * @param resultType the resultType to set
	 */
	public void setResultType(DefaultFeatureType resultType) {
		this.resultType = resultType;
	}

	/**
	 * @return the featureCollection
	 */
	public FeatureCollection getResultCollection() {
		return resultCollection;
	}

	/**
	 * @param featureCollection the featureCollection to set
	 */
	public void setResultCollection(FeatureCollection featureCollection) {
		this.resultCollection = featureCollection;
	}
}
