package ncsa.analysis.gis.tasks;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.util.DatasetUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.commons.math.stat.descriptive.SummaryStatisticsImpl;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.spatial.BBOX;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Aggregates a shapefile layer with other shapefile layers
 */
public class AggregateTask extends SimpleFeatureTask {
	private final String ORIGINAL_FIELD_NAME = "original_field";
	private final String NEW_FIELD_NAME = "field_name";
	private final String OPERATION = "operation";
	private final String OPERATION_SUM = "Sum";
	private final String OPERATION_AVG = "Avg";
	private final String OPERATION_STDDEV = "Std Dev";
	private final String OPERATION_MIN = "Min";
	private final String OPERATION_MAX = "Max";

	private FeatureDataset aggregated;
	
	private List<Map<String, String>> aggfields;
	
	public List<Map<String, String>> getAggfields() {
		return aggfields;
	}
	
	public void setAggfields(List<Map<String, String>> aggfield) {
		this.aggfields = aggfield;
	}

	@Override
	protected void preProcess() throws ScriptExecutionException {
		super.preProcess();
	}

	protected void handleFeature(IProgressMonitor monitor) {
		// One accumulator is kept per original field name, so entries that name the same original
		// field share a single accumulator.
		Map<String, SummaryStatisticsImpl> statsByField = new HashMap<String, SummaryStatisticsImpl>();

		List<String> originalFields = new LinkedList<String>();
		// Create a calculation container for each field to be aggregated
		for (Map<String, String> field : aggfields) {
			String originalField = field.get(ORIGINAL_FIELD_NAME);
			if (!statsByField.containsKey(originalField)) {
				statsByField.put(originalField, new SummaryStatisticsImpl());
				originalFields.add(originalField);
			}
		}

		// False when the bounding-box query finds no candidates or reading fails; every output
		// field then stays NaN.
		boolean hasResults = performAggregation(originalFields, statsByField);

		// Add aggregated fields to resulting feature output
		for (Map<String, String> field : aggfields) {
			String originalField = field.get(ORIGINAL_FIELD_NAME);
			String newFieldName = field.get(NEW_FIELD_NAME);
			String operation = field.get(OPERATION);
			SummaryStatisticsImpl stats = statsByField.get(originalField);

			// NaN remains when there are no results or the operation name is not one of the five
			// supported ones.
			double value = Double.NaN;

			if (hasResults) {
				if (operation.equals(OPERATION_SUM)) {
					value = stats.getSum();
				} else if (operation.equals(OPERATION_AVG)) {
					value = stats.getMean();
				} else if (operation.equals(OPERATION_STDDEV)) {
					value = stats.getStandardDeviation();
				} else if (operation.equals(OPERATION_MIN)) {
					value = stats.getMin();
				} else if (operation.equals(OPERATION_MAX)) {
					value = stats.getMax();
				} else {
					error("Operation: " + operation + " is not supported", null);
				}
			}

			// Every configured new field is written, even when no value could be computed.
			resultMap.put(newFieldName, value);
		}

	}

	/**
	 * Spatially does both the query and value aggregation.
	 * 
	 * @param originalFields
	 *            - fields on the feature to be aggregated with
	 * @param statsByField
	 *            - stats to record aggregation values in
	 * @return If any features in the polygon layer were found to use for
	 *         aggregation
	 */
	private boolean performAggregation(List<String> originalFields,
			Map<String, SummaryStatisticsImpl> statsByField) {
		try {
			// Determine geometry attribute and crs
			String geomName = aggregated.getFeatures().getSchema().getDefaultGeometry().getLocalName();
			CoordinateReferenceSystem crs = feature.getFeatureType().getDefaultGeometry().getCoordinateSystem();
			// Falls back to the default CRS when the current feature's geometry declares none, so
			// the query envelope always carries one.
			if (crs == null) {
				crs = DatasetUtils.getMaevizDefaultCRS();
			}
			Geometry pointGeom = feature.getDefaultGeometry();

			// Create bounding box around point for layer query
			FilterFactory2 ff2 = CommonFactoryFinder.getFilterFactory2(
					GeoTools.getDefaultHints());
			// The envelope is only a coarse prefilter; exact containment is tested per candidate
			// below.
			ReferencedEnvelope bbox = new ReferencedEnvelope(pointGeom
					.getEnvelopeInternal(), crs);
			BBOX bboxLayerFilter = ff2.bbox(ff2.property(geomName), bbox);

			FeatureCollection agg = aggregated.getFeatures(bboxLayerFilter);
			// Only an empty candidate set returns false; candidates that all fail the containment
			// test still return true with untouched stats.
			if (agg.isEmpty()) {
				return false;
			}
			FeatureIterator aggregatedIterator = agg.features();
			try {
				while (aggregatedIterator.hasNext()) {
					// Iterate over aggregated layer and collect stats for field aggregation
					Feature aggregatedFeature = aggregatedIterator.next();
					// Match the selected point to aggregated layer by using contains
					if (pointGeom.contains(aggregatedFeature
							.getDefaultGeometry())) {
						// Loop over every field mapping and add values to stats arrays
						for (String originalField : originalFields) {
							// Each listed field must be non-null and its text must parse as a
							// double, otherwise an exception ends the aggregation.
							double value = Double.parseDouble(aggregatedFeature
									.getAttribute(originalField).toString());
							SummaryStatisticsImpl stats = statsByField
									.get(originalField);
							stats.addValue(value);
						}
					}
				}
			} finally {
				// Closing through the collection runs even when parsing throws.
				agg.close(aggregatedIterator);
			}
			return true;
		} catch (IOException ioe) {
			// A read failure is reported and treated as having no results.
			error("IO exception error while reading features from feature collection", ioe);
			return false;
		}

	}

	public void setAggregated(FeatureDataset aggregated) {
		this.aggregated = aggregated;
	}
}
