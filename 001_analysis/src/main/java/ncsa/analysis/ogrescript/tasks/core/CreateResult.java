package ncsa.analysis.ogrescript.tasks.core;

import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;

/**
 * This task creates a new dataset result.
 * 
 * 
 */
public class CreateResult extends OgreScriptTask {
	private static final Logger logger = Logger.getLogger(CreateResult.class);
	private String resultKey;
	private String typeName;
	private String typeId;
	private String resultName;
	private FeatureType type;
	
	// input
	private FeatureDataset inputDataset;
	private FeatureCollection featureCollection; // Changes will come from here
	private FeatureStore featureStore;

	// output
	private FeatureDataset result;
	
	public CreateResult(){
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		try {
			FeatureCollection fc = null;
			// The result wraps the store directly. featureCollection is not read here.
			FeatureStore fs = featureStore;
			
			result = new FeatureDataset();
			result.setFeatureSource(fs);
			// inputDataset is always required, because the geometry type comes from it.
			result.setFeatureGeometryType(inputDataset.getFeatureGeometryType());

			result.setFriendlyName(resultName != null ? resultName : "Result");
			// An explicit typeId overrides the input dataset's id.
			result.setTypeId(typeId == null ? inputDataset.getTypeId() : typeId);
			// Metadata is copied from the input before the style is built, so the style sees it.
			result.applyMetadata(inputDataset.getMetadata());
			// The style is derived from the fully configured result, so it comes last before the
			// result is published.
			result.setStyle(StyleProvider.createStyle(result));
			// The result is published under resultKey for later tasks.
			environment.addEntry(resultKey, result, true, false);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Failed to create result dataset", e);
		}
	}

	/**
	 * @return the typeName
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * @param typeName the typeName to set
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * @return the result
	 */
	public FeatureDataset getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(FeatureDataset result) {
		this.result = result;
	}

	/**
	 * @return the featureCollection
	 */
	public FeatureCollection getFeatureCollection() {
		return featureCollection;
	}

	/**
	 * @param featureCollection the featureCollection to set
	 */
	public void setFeatureCollection(FeatureCollection featureCollection) {
		this.featureCollection = featureCollection;
	}

	/**
	 * @return the resultKey
	 */
	public String getResultKey() {
		return resultKey;
	}

	/**
	 * @param resultKey the resultKey to set
	 */
	public void setResultKey(String resultKey) {
		this.resultKey = resultKey;
	}

	/**
	 * @return the typeId
	 */
	public String getTypeId() {
		return typeId;
	}

	/**
	 * @param typeId the typeId to set
	 */
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * @return the resultName
	 */
	public String getResultName() {
		return resultName;
	}

	/**
	 * @param resultName the resultName to set
	 */
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	/**
	 * @return the inputDataset
	 */
	public FeatureDataset getInputDataset() {
		return inputDataset;
	}

	/**
	 * @param inputDataset the inputDataset to set
	 */
	public void setInputDataset(FeatureDataset inputDataset) {
		this.inputDataset = inputDataset;
	}

	/**
	 * @param list the list to set
	 */
	public void setInputDataset(List<Dataset> list) {
		// Only the first element is used. An empty list throws, and the element must be a
		// FeatureDataset.
		inputDataset = (FeatureDataset) list.get(0);
	}

	/**
	 * @return the type
	 */
	public FeatureType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(FeatureType type) {
		this.type = type;
	}

	/**
	 * @return the featureStore
	 */
	public FeatureStore getFeatureStore() {
		return featureStore;
	}

	/**
	 * @param featureStore the featureStore to set
	 */
	public void setFeatureStore(FeatureStore featureStore) {
		this.featureStore = featureStore;
	}

}
