package ncsa.maeviz.legacy.tasks;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.FactoryConfigurationError;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.SchemaException;

/**
 * Create FeatureTable from selected FeatureDataset and FragilityDataset using
 * selected MappingDataset.
 */
public class FragilityMappingTask implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String KEY_FEATURES = "features";

	public static final String KEY_FRAGILITIES = "fragilities";

	public static final String KEY_FRAGILITY_MAPPING = "fragility-mapping";

	public static final String KEY_INCLUDE_FOUND = "include-found";

	public static final String KEY_INCLUDE_NULL = "include-null";

	private FeatureDataset features;

	private FragilityDataset fragilities;

	private MappingDataset mapping;

	/**
	 * With the defaults only features that found a fragility set are written.
	 */
	private boolean includeFound = true;

	private boolean includeNull = false;

	private FeatureDataset result;

	/**
	 * {@inheritDoc}
	 */
	public void execute(IProgressMonitor monitor) throws TaskException {

		try {
			// Iterate over all the selected features, and find the matching
			// fragility. If found and includeFound is true, then include
			// record. If not found and includeNull is true, then include with
			// fragilityId set to "NONE FOUND".
			FeatureCollection fc = FeatureCollections.newCollection();
			// The schema is built first so every record is created against the input attributes
			// plus a trailing FragilityId.
			DefaultFeatureType newFeatureType = createSchema();

			Feature f = null;
			FeatureCollection fcf = features.getFeatureSource().getFeatures();
			monitor.beginTask(Messages.getString("FragilityMappingTask.taskLabel"), fcf.size());
			FeatureIterator fi = fcf.features();
			try {
				while (fi.hasNext()) {
					f = fi.next();
					FragilitySet fs = null;
					try {
						// A comparison failure is logged, and the feature is treated as having no
						// matching set.
						fs = FragilityMappingUtils.selectFragilitySet(
								fragilities, f, mapping, "Non-Retrofit Fragility ID Code");
					} catch (FailedComparisonException e) {
						logger.debug(f);
						logger.debug(e);
					}

					List<Object> newFeature = copyAttributes(f);

					boolean isFound = false;
					if (null != fs) {
						String fid = fs.getPropertyValue("FragilityIDCode");
						isFound = true;
						newFeature.add(fid);
					} else {
						newFeature.add("NONE FOUND");
						isFound = false;
					}
					// If both flags are false no feature is added, and the result holds only the
					// placeholder below.
					if ((isFound && includeFound)
							|| (!isFound && includeNull)) {
						Feature feat = newFeatureType.create(newFeature.toArray());
						fc.add(feat);
					}// if(isFound... add feature
					monitor.worked(1);
				}
			} finally {
				fcf.close(fi);
			}

			// The result always holds at least one record, copied from the last feature read and
			// tagged "PLACEHOLDER". With empty input f is still null, copyAttributes throws, and the
			// error surfaces as a TaskException.
			if (fc.size() == 0) {
				List<Object> newFeature = copyAttributes(f);
				newFeature.add("PLACEHOLDER");
				Feature feat = newFeatureType.create(newFeature.toArray());
				fc.add(feat);
			}

			CollectionDataStore ds = new CollectionDataStore(fc);

			// The name must equal the type name given in createSchema, since the data store looks
			// sources up by type name.
			FeatureSource source = ds.getFeatureSource("FragMapAnalysis");
			result = new FeatureDataset();
			result.setFeatureSource(source);
			result.setFeatureGeometryType(features.getFeatureGeometryType());
			result.setFriendlyName(Messages.getString("FragilityMappingTask.defaultResultName"));
			result.setTypeId("ncsa.gis.schemas.anonymousPoint.v.1.0");
			result.setStyle(StyleProvider.createStyle(result));
		} catch (Throwable e) {
			logger.error("Failed", e);
			throw new TaskException("Task failed", e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Values are copied in schema order so the FragilityId appended afterwards lands in the last
	 * column.
	 */
	private List<Object> copyAttributes(Feature f) {
		Object[] values = f.getAttributes(null);
		List<Object> newFeature = new LinkedList<Object>();
		for (Object t : values) {
			newFeature.add(t);
		}
		return newFeature;
	}

	private DefaultFeatureType createSchema() throws FactoryConfigurationError, SchemaException {
		FeatureSource fds = features.getFeatureSource();
		FeatureType schema = fds.getSchema();

		List<AttributeType> atl = new LinkedList<AttributeType>();
		AttributeType attrList[] = schema.getAttributeTypes();
		for (AttributeType at : attrList) {
			atl.add(at);
		}

		atl.add(AttributeTypeFactory.newAttributeType("FragilityId", String.class));
		return (DefaultFeatureType) FeatureTypeBuilder
				.newFeatureType(atl.toArray(new AttributeType[atl.size()]),
						"FragMapAnalysis");
	}

	/**
	 * Get features.
	 * 
	 * @return features as FeatureDataset.
	 */
	public FeatureDataset getFeatures() {
		return features;
	}

	/**
	 * Set features.
	 * 
	 * @param features
	 *            the value to set.
	 */
	public void setFeatures(FeatureDataset features) {
		this.features = features;
	}

	/**
	 * Get fragilities.
	 * 
	 * @return fragilities as FragilityDataset.
	 */
	public FragilityDataset getFragilities() {
		return fragilities;
	}

	/**
	 * Set fragilities.
	 * 
	 * @param fragilities
	 *            the value to set.
	 */
	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	/**
	 * Get includeFound.
	 * 
	 * @return includeFound as boolean.
	 */
	public boolean isIncludeFound() {
		return includeFound;
	}

	/**
	 * Set includeFound.
	 * 
	 * @param includeFound
	 *            the value to set.
	 */
	public void setIncludeFound(boolean includeFound) {
		this.includeFound = includeFound;
	}

	/**
	 * Get includeNull.
	 * 
	 * @return includeNull as boolean.
	 */
	public boolean isIncludeNull() {
		return includeNull;
	}

	/**
	 * Set includeNull.
	 * 
	 * @param includeNull
	 *            the value to set.
	 */
	public void setIncludeNull(boolean includeNull) {
		this.includeNull = includeNull;
	}

	/**
	 * Get mapping.
	 * 
	 * @return mapping as MappingDataset.
	 */
	public MappingDataset getMapping() {
		return mapping;
	}

	/**
	 * Set mapping.
	 * 
	 * @param mapping
	 *            the value to set.
	 */
	public void setMapping(MappingDataset mapping) {
		this.mapping = mapping;
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put("FragMapAnalysis", result);
		return results;
	}

}
