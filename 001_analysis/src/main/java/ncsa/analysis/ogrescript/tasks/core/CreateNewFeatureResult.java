package ncsa.analysis.ogrescript.tasks.core;

import java.io.IOException;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;

/**
 * This task creates a new dataset result.
 * 
 * 
 */
public class CreateNewFeatureResult extends OgreScriptTask {
	private final Logger logger = Logger.getLogger(this.getClass());
	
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
	
	public CreateNewFeatureResult(){
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		try {
			FeatureCollection fc = null;
			FeatureIterator iter = null;
			FeatureSource fs = featureStore;
			// This block reads the first feature from the store and logs it at warn level.
			try {
				iter = fs.getFeatures().features();
				// Only IOException is caught below. next() is called only when the store
				// holds at least one feature.
				if (iter.hasNext()) {
					Feature f = iter.next();
					logger.warn(f.toString());
				}
			} catch (IOException e) {
				// A read failure is only printed, and the result is still built afterwards.
				e.printStackTrace();
			} finally {
				if (iter != null) {
					iter.close();
				}
			}
			result = new FeatureDataset();
			// The result wraps the store itself, not featureCollection.
			result.setFeatureSource(fs);
			// The geometry type is that of the store's default geometry, e.g. "Point" or "Polygon".
			result.setFeatureGeometryType(FeatureUtils.getGeomStr(fs.getSchema().getDefaultGeometry()));
			result.setFriendlyName(resultName != null ? resultName : "Result");
			// inputDataset is needed only when typeId is unset, because it supplies the fallback
			// id.
			result.setTypeId(typeId == null ? inputDataset.getTypeId() : typeId);
			// The style is built from the result after its name, type id and geometry type are
			// set.
			result.setStyle(StyleProvider.createStyle(result));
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
