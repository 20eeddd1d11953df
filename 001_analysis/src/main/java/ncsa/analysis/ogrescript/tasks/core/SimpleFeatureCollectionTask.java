/*
 * Builds a feature collection result from a list of per-feature result maps instead of from a
 * single feature. Subclasses fill resultMapList. createFeatureResult turns each map into one
 * feature of resultType. addResult then appends that whole collection to the shared
 * resultCollection, under the same static lock that the single-feature addResult holds.
 */
package ncsa.analysis.ogrescript.tasks.core;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.geotools.data.DataUtilities;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.IllegalAttributeException;

/**
 * Extends SimpleFeatureTask with the ability to create a feature collection
 * result over a set of features.
 * 
 */
public abstract class SimpleFeatureCollectionTask 
	extends SimpleFeatureTask {
	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Each map becomes one output feature in createFeatureResult, in list order, so an empty list
	 * yields an empty collection.
	 */
	protected List<Map<String, Object>> resultMapList =
		new LinkedList<Map<String, Object>>();
	
	
	public SimpleFeatureCollectionTask() {
		super();
	}
	
	@SuppressWarnings("unused")
	private void displayFC(FeatureCollection fc) {
		if (fc.size() == 0) return;
		FeatureIterator fi = fc.features();
		logger.debug(DataUtilities.spec(fc.getSchema()));
		try {
			while (fi.hasNext()) {
				Feature feature = fi.next();
				logger.debug(DataUtilities.spec(feature.getFeatureType()));
				Object[] attrs = feature.getAttributes(null);
				String s = "";
				for (Object ob : attrs){
					s += ob + "\t";
				}
				logger.debug(s);
			}
		} finally {
			fc.close(fi);
		}
	}
	
	
	protected void addResult(Object result) {
		// The result must be a FeatureCollection here, and all its features are added while
		// holding the static lock that the single-feature version uses.
		FeatureCollection fc = (FeatureCollection) result;
		synchronized (lock) {
			resultCollection.addAll(fc);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected Object createFeatureResult() throws ScriptExecutionException {
		Set<String> set;
		Feature feature;
		// Holds the last label tried, so that the exception message can name the attribute that
		// failed to set.
		String key = null;
		FeatureCollection result = FeatureCollections.newCollection();
		for (Map<String,Object> res : resultMapList) {
			try{
			feature = DataUtilities.template(this.resultType);
			if (addAttributes) {
				// Fills every attribute of the template from resultMap or, failing that, from the
				// source feature through fieldMap. The loop below then overwrites with this map's
				// own entries, so a map holding 2 labels replaces just those 2 values. Unlike the
				// single-feature version, a the_geom entry is set too.
				addInitialAttributes(feature);
			}
			set = res.keySet();
			for (String label : set) {
				key = label;
				feature.setAttribute(label, res.get(label));
			}
			result.add(feature);
			}catch (IllegalAttributeException e) {
				throw new ScriptExecutionException (
						"Failed to field with label " + key, e);
			}
		}
		return result;

	}


}
