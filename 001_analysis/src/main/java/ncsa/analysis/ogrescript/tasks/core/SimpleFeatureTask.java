package ncsa.analysis.ogrescript.tasks.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataUtilities;
import org.geotools.feature.AttributeType;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.IllegalAttributeException;

/**
 * Extend to create tasks that compute results over a single feature.
 * 
 */
public abstract class SimpleFeatureTask extends AnalysisBaseTask {
	
	/**
	 * This lock is static, so one lock is shared by every instance of every subclass.
	 */
	protected static Object lock = new Object();
	
	protected boolean debugResult = false;
	
	protected boolean addAttributes = true;

	protected Feature feature;

	protected DefaultFeatureType resultType;

	protected FeatureCollection resultCollection;

	protected Map<String, Object> resultMap = new HashMap<String, Object>();
	
	protected boolean addResult = true;

	protected Map<String, Map<String, String>> fieldMap;
	
	protected FeatureDataset iteratingDataset;
	
	protected Map<String, Object> parameterInputMap;
	
 	public SimpleFeatureTask() {
		super();
	}
	
	/**
	 * Steps run in a fixed order: preProcess, handleFeature, optional debug, optional addResult,
	 * then postProcess. A ScriptExecutionException is reported through error() and rethrown, so
	 * the later steps, including postProcess, are skipped. Other exceptions pass through
	 * unreported.
	 */
	@Override
 	protected void wrappedExecute(final IProgressMonitor monitor) throws ScriptExecutionException
	{
 		try {
 			preProcess();
 			handleFeature(monitor);
 			if (debugResult) {
 				debugResult();
 			}
 			if (addResult) { //allows subclasses to override
 				// The cast requires createFeatureResult to return a single Feature on this path.
 				addResult((Feature) createFeatureResult());
			}
 			postProcess();
 		} catch (ScriptExecutionException ex) {
 			error(ex.getMessage(), ex);
 			throw ex;
 		}
	}
	
	/**
	 * Override this method to do processing prior to processing the feature.  This method
	 * will be invoked before handleFeature() but within a try/catch statement that only accepts
	 * ScriptExecutionException.
	 * @throws ScriptExecutionException
	 */
	protected void preProcess() throws ScriptExecutionException {
		
	}
	
	/**
	 * Override this method to do processing after processing the feature.  This method
	 * will be invoked after addResult but within a try/catch statement that only accepts
	 * ScriptExecutionException.
	 * @throws ScriptExecutionException
	 */
	protected void postProcess() throws ScriptExecutionException {
		
	}

	/**
	 * Extensions of this class should override to do the actual work of this
	 * task.
	 */
	protected abstract void handleFeature(final IProgressMonitor monitor) throws ScriptExecutionException;

	public DefaultFeatureType getResultType() {
		return resultType;
	}

	public void setResultType(DefaultFeatureType resultType) {
		this.resultType = resultType;
	}

	public Feature getFeature() {
		return feature;
	}

	public void setFeature(Feature feature) {
		this.feature = feature;
	}

	public boolean isDebugResult() {
		return debugResult;
	}

	public void setDebugResult(boolean debugResult) {
		this.debugResult = debugResult;
	}

	public FeatureCollection getResultCollection() {
		return resultCollection;
	}

	public void setResultCollection(FeatureCollection resultCollection) {
		this.resultCollection = resultCollection;
	}

	public boolean isAddAttributes() {
		return addAttributes;
	}

	public void setAddAttributes(boolean addAttributes) {
		this.addAttributes = addAttributes;
	}

	public Map<String, Map<String, String>> getFieldMap() {
		return fieldMap;
	}

	public void setFieldMap(Map<String, Map<String, String>> fieldMap) {
		this.fieldMap = fieldMap;
	}

	protected Object createFeatureResult() throws ScriptExecutionException {
		String key = null;
		try {
			
			// Attributes copied from the source feature are written first, and resultMap entries
			// then overwrite them.
			Feature result = DataUtilities.template(resultType);
			if (addAttributes) {
				addInitialAttributes(result);
			}
			result.getFeatureType();
			Set<String> keys =  this.resultMap.keySet();
			for (String label : keys) {
				key = label;
     			Object attrValue = resultMap.get(label);	
     			// the_geom is never taken from resultMap, so geometry comes only from the template
     			// or from addInitialAttributes.
     			if (!label.equals("the_geom")) {
     				result.setAttribute(label, attrValue);
     			}
			}
			return result;
		} catch (IllegalAttributeException e) {
			throw new ScriptExecutionException(
					"Failed to field with label " + key, e);
		}
	}

	protected void addResult(Object result) {
		// Holding the shared static lock lets concurrent tasks add to the same collection one at a
		// time.
		synchronized (lock) {
			Feature feature = (Feature) result;
			this.resultCollection.add(feature);
		}
	}

	/**
	 * For each attribute of the result type, the resultMap value is used when it is non-null.
	 * Otherwise the value is copied from the source feature, through fieldMap[source type
	 * name][result label]. Example: with source type "buildings" and fieldMap {"buildings": {"id":
	 * "bldg_id"}}, the result's id gets the feature's bldg_id. Both feature and fieldMap must be
	 * set.
	 */
	protected void addInitialAttributes(Feature result)
			throws IllegalAttributeException {
		String sourceType = feature.getFeatureType().getTypeName();

		// attach result attributes to analysis attributes
		AttributeType[] ats = result.getFeatureType().getAttributeTypes();
		for (AttributeType at : ats) {
			String label = at.getLocalName();
			Object value = resultMap.get(label);
	
			//If we have a value from the result map, use it. 
			if(value == null) {
				// get original value if it was not included for result
				Map<String, String> outNameToSourceName = this.fieldMap.get(sourceType);
				// With no entry for this source type, the first of fieldMap's values is used,
				// which only picks a well-defined entry when fieldMap holds exactly one.
				if (outNameToSourceName == null) {
					// if we have only one source type then go directly to the
					// only
					outNameToSourceName = this.fieldMap.values().iterator()
							.next();
				}
				// A label missing from the mapping gives a null source attribute name.
				String srcAttrName = outNameToSourceName.get(label);
				value = feature.getAttribute(srcAttrName);
			}
			result.setAttribute(label, value);
		}
	}

	protected void debugResult() {
		AttributeType[] aType = resultType.getAttributeTypes();
		for (int i = 0; i < aType.length; i++) {
		}
	}
	
	
	/**
	 * @return the iteratingDataset
	 */
	public FeatureDataset getIteratingDataset() {
		return iteratingDataset;
	}

	/**
	 * @param iteratingDataset the iteratingDataset to set
	 */
	public void setIteratingDataset(FeatureDataset iteratingDataset) {
		this.iteratingDataset = iteratingDataset;
	}

	/**
	 * @return the parameterInputMap
	 */
	public Map<String, Object> getParameterInputMap() {
		return parameterInputMap;
	}

	/**
	 * @param parameterInputMap the parameterInputMap to set
	 */
	public void setParameterInputMap(Map<String, Object> parameterInputMap) {
		this.parameterInputMap = parameterInputMap;
	}
}
