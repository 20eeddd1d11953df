/*
 * Aggregates numeric attributes of a point feature layer into a polygon layer, producing a new
 * layer whose features copy each polygon's attributes and add one Double column per requested
 * field. execute drives the path that runs: prepareSet caches the polygon and dataset geometries
 * by feature ID and pairs those whose envelopes intersect. aggregationByGeometry2 then hands
 * slices of those pairs to ten ComputeContain threads, merges what they return into resultGeom,
 * and computes Sum, Median or Mean per polygon from the matched dataset features.
 * aggregationByGeometry does the same aggregation in one thread, using a nested scan and a
 * contains test. setPolygon, setDataset and setFields must be called before execute, and the
 * output is read through getResults.
 */
package ncsa.gis.analysis.tasks;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.filter.AttributeExpression;
import org.geotools.filter.Filter;
import org.geotools.filter.FilterFactory;
import org.geotools.filter.FilterFactoryFinder;
import org.geotools.filter.FilterType;
import org.geotools.filter.GeometryFilter;
import org.geotools.filter.IllegalFilterException;
import org.geotools.filter.LiteralExpression;
import org.geotools.filter.LogicFilter;
import org.geotools.filter.function.Collection_AverageFunction;
import org.geotools.filter.function.Collection_MedianFunction;
import org.geotools.filter.function.Collection_SumFunction;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

/**
 * @description:Aggregate data on a point feature layer (dataset) into polygon
 *                    feature layer (polygon). It has two methods: - Aggregation
 *                    by field value in the dataset. - Aggregation by geometry
 *                    containment.
 */

public class AggregateToPolygonTask implements Task {
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Function names expected as the values of the fields map; the aggregation branches compare
	 * against these exactly and case-sensitively, so any other value falls through to the average.
	 */
	private static final String FUNC_AVERAGE = "Mean";
	private static final String FUNC_MEDIAN = "Median";
	private static final String FUNC_SUM = "Sum";
	/**
	 * Worker count; prepareSet sets it to the candidate-pair count divided by 50 with integer
	 * division (120 pairs give 2, 49 give 0), but aggregationByGeometry2 overwrites it with 10
	 * before splitting the work.
	 */
	private int NUMTHREAD=1;
	private FeatureDataset polygon;
	private FeatureDataset dataset;

	private String byFilterField;
	private String byFilterFunction;
	private FeatureDataset result;

	/**
	 * The name of the result data
	 */
	private String resultName;

	/**
	 * Maps each dataset attribute name to one of the function names. Its key order fixes both the
	 * order of the Double columns added to the result type and the order in which values are
	 * appended to each feature, so the map must not change between building the type and filling
	 * the rows.
	 */
	private Map<String, String> fields;

	/**
	 * Default geometry of every polygon feature, keyed by feature ID; filled by prepareSet and
	 * handed to each worker in aggregationByGeometry2.
	 */
	private HashMap<String, Geometry> fcGeomPolygon;
	private HashMap<String, Geometry> fcGeomDataset;
	/**
	 * Polygon feature ID mapped to the dataset feature IDs the workers returned for it; polygons
	 * without an entry get 0.0 in every added column.
	 */
	private HashMap<String, List<String>> resultGeom;

	/**
	 * Builds a new array on each call, so callers cannot reorder what later callers see.
	 */
	public static String[] getFunctions() {
		return new String[] { FUNC_AVERAGE, FUNC_MEDIAN, FUNC_SUM };
	}

	public FeatureDataset getDataset() {
		return dataset;
	}

	public void setDataset(FeatureDataset dataset) {
		this.dataset = dataset;
	}

	public String getByFilterField() {
		return byFilterField;
	}

	public void setByFilterField(String byFilterField) {
		this.byFilterField = byFilterField;
	}

	public FeatureDataset getPolygon() {
		return polygon;
	}

	public void setPolygon(FeatureDataset polygon) {
		this.polygon = polygon;
	}

	/**
	 * Walks the polygon features and, for each one, prints its ID attribute, then queries the
	 * dataset for features whose default geometry lies within that polygon.
	 */
	public void aggregationByFilter() throws Exception {
		FeatureCollection features = polygon.getFeatureSource()
				.getFeatures();
		FeatureIterator iterator = features.features();
		FilterFactory ff = FilterFactoryFinder.createFilterFactory();

		String geom = dataset.getFeatureSource().getSchema()
				.getDefaultGeometry().getName();
		ff.createAttributeExpression(byFilterField);

		AttributeExpression left;
		LiteralExpression right;
		left = ff.createAttributeExpression(geom);
		right = ff.createLiteralExpression();

		GeometryFilter filter = ff.createGeometryFilter(FilterType.GEOMETRY_WITHIN);

		try {
			while (iterator.hasNext()) {
				Feature feature = iterator.next();

				int idx = feature.getFeatureType().find("ID");
				System.out.print(feature.getAttribute(idx) + ":\t");

				Geometry g = (Geometry) feature.getDefaultGeometry();
				// One filter object serves every polygon; only the literal's geometry changes
				// between passes.
				right.setLiteral(g);
				filter.addLeftGeometry(left);
				filter.addRightGeometry(right);

				FeatureCollection collection = dataset.getFeatureSource()
						.getFeatures(filter);
			}
		} finally {
			features.close(iterator);
		}

	}

	/**
	 * Single-threaded aggregation: for every polygon it rescans all dataset features, reopening
	 * the data cursor each time, so the cost grows with polygons times dataset features. Progress
	 * advances once per polygon.
	 */
	public void aggregationByGeometry(IProgressMonitor pm) throws Exception {

		Set fieldSet = fields.keySet();
		String msg = Messages.getString("AggregateToPolygonTask.TaskLabel");

		String typeName = "Aggregation-Result";

		FilterFactory ff = FilterFactoryFinder.createFilterFactory();
		FeatureCollection features = polygon.getFeatureSource()
				.getFeatures();
		pm.beginTask(msg, features.size());

		FeatureCollection dataFeatures = dataset
				.getFeatureSource().getFeatures();
		FeatureType fs = features.getSchema();
		List fromAttributes = new LinkedList();
		// The result type starts with every polygon attribute in schema order, so the copied
		// attribute array lines up with it, then adds one Double column per field key.
		for (AttributeType at : fs.getAttributeTypes()) {
			fromAttributes.add(at);
		}

		for (Object fieldName : fieldSet) {
			fromAttributes.add(AttributeTypeFactory.newAttributeType(
					fieldName.toString(), Double.class));
		}

		DefaultFeatureType type = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(
				((AttributeType[]) fromAttributes
						.toArray(new AttributeType[fromAttributes.size()])),
				typeName);
		FeatureIterator iterator = features.features();
		FeatureCollection result = FeatureCollections.newCollection();

		FeatureCollection intersections = FeatureCollections.newCollection();
		try {
			while (iterator.hasNext()) {
				Feature feature = iterator.next();
				Geometry polygonGeometry = (Geometry) feature.getDefaultGeometry();
				Geometry bounds = polygonGeometry.getEnvelope();
				// The collection is reused across polygons, so it must be emptied before each scan
				// or earlier polygons' points would be counted again.
				intersections.clear();

				FeatureIterator dataCursor = dataFeatures.features();
				try {
					while (dataCursor.hasNext()) {
						Feature dataFeature = dataCursor.next();
						final Geometry datasetGeometry = (Geometry) dataFeature
								.getDefaultGeometry();
						final Geometry geomBounds = datasetGeometry
								.getEnvelope();
						// The envelope test is a cheap rejection before the exact contains check;
						// a point lying on the polygon boundary is not contained by JTS and is not
						// counted.
						if (bounds.intersects(geomBounds)) {
							if (polygonGeometry.contains(datasetGeometry)) {
								intersections.add(dataFeature);
							}
						}
					}
				} finally {
					dataFeatures.close(dataCursor);
				}

				Object[] attributes = feature.getAttributes(null);

				List<Object> attrList = new LinkedList<Object>();
				for (Object obj : attributes) {
					attrList.add(obj);
				}

				for (Object fieldName : fieldSet) {
					// Any requested function other than Sum or Median, including Mean, yields the
					// average.
					String aggEqu = fields.get(fieldName);
					AttributeExpression function = ff
							.createAttributeExpression(fieldName.toString());

					// If there is no intersecting feature, always returns 0
					double value = 0;
					if (intersections.size() == 0) {
						value = 0;
					} else if (aggEqu.equals(FUNC_SUM)) {
						value = Collection_SumFunction
								.calculateSum(intersections, function).toDouble();
					} else if (aggEqu.equals(FUNC_MEDIAN)) {
						value = Collection_MedianFunction.calculateMedian(
								intersections, function).toDouble();
					} else { // average
						value = Collection_AverageFunction.calculateAverage(
								intersections, function).toDouble();
					}

					// assuming everything is double
					attrList.add(value);
				}
				// type.create receives the copied polygon attributes followed by the aggregates,
				// matching the order in which the type was built.
				result.add(type.create(attrList.toArray()));

				pm.worked(1);
			}
		} finally {
			features.close(iterator);
			pm.done();
		}

		// Wraps the in-memory collection in a CollectionDataStore so it can be exposed as a
		// FeatureSource under the type name Aggregation-Result.
		CollectionDataStore ds = new CollectionDataStore(result);
		FeatureSource fsResult = ds
				.getFeatureSource(typeName);

		// The result dataset reuses the polygon layer's geometry type and type id and takes
		// resultName as its friendly name.
		this.result = new FeatureDataset();
		this.result.setFeatureSource(fsResult);
		this.result.setFeatureGeometryType(polygon.getFeatureGeometryType());
		this.result.setFriendlyName(this.resultName);
		this.result.setTypeId(polygon.getTypeId());
		Style style = StyleProvider.createStyle(this.result);
		// If StyleProvider returns no style for the result, a default polygon symbolizer style is
		// used.
		if (null == style) {
			StyleBuilder builder = new StyleBuilder();
			style = builder.createStyle(builder.createPolygonSymbolizer());
		}
		this.result.setStyle(style);
	}

	/**
	 * Expects set to hold {polygon ID, dataset ID} pairs from prepareSet, and expects
	 * fcGeomPolygon and fcGeomDataset to be filled. Each call resets NUMTHREAD to 10.
	 */
	public void aggregationByGeometry2(IProgressMonitor pm, List<String[]> set)
			throws Exception {
		
		long t0 = System.currentTimeMillis();
		int setSize = set.size();
		
		NUMTHREAD = 10;
		// setSize / NUMTHREAD is integer division, so ceil has nothing to round and the share is
		// rounded down. For 25 pairs, each of the first nine workers gets 2 and the last gets the
		// remaining 7 (indices 18 to 24).
		int elementsPerThread = (int) Math.ceil(setSize / NUMTHREAD);
		int[][] threadIndexRange = new int[NUMTHREAD][2];
		int begin = 0;
		int end = 0;

		// the last thread takes all remaining elements
		for (int i = 0; i < threadIndexRange.length; i++) {
			// With fewer than ten pairs the share is 0, so the first nine ranges are [0,-1] and
			// empty, and the last worker gets every pair; with no pairs, every range is empty.
			if (i == 0) {
				begin = 0;
				end = begin + elementsPerThread - 1;
			} else if (i == NUMTHREAD - 1) {
				end = setSize - 1;
			} else {
				end = begin + elementsPerThread - 1;
			}
			threadIndexRange[i][0] = begin;
			threadIndexRange[i][1] = end;
			begin = end + 1;
		}
		// The first phase's progress budget is two units per pair plus one per worker.
		int totalWorked = setSize * 2 + NUMTHREAD;
		pm.beginTask("Feature intersection", totalWorked);
		// The latch starts at the worker count, and await below returns only after it has been
		// counted down that many times, so merging starts after every worker has finished.
		final CountDownLatch latch = new CountDownLatch(NUMTHREAD);
		ComputeContain[] cc = new ComputeContain[NUMTHREAD];
		for (int i = 0; i < NUMTHREAD; i++) {
			List<String[]> list = new LinkedList<String[]>();
			// Each worker gets its own list holding its slice of pairs; the two geometry maps, the
			// latch and the monitor are shared by all workers.
			for (int l = threadIndexRange[i][0]; l <= threadIndexRange[i][1]; l++) {
				list.add(set.get(l));
			}
			cc[i] = new ComputeContain();
			cc[i].setCompareSet(list);
			cc[i].setFcGeomPolygon(fcGeomPolygon);
			cc[i].setFcGeomPoint(fcGeomDataset);
			cc[i].setLatch(latch);
			cc[i].setMonitor(pm);
			new Thread(cc[i]).start();
		}
		latch.await();
		// Rebuilt on each call, so matches from an earlier run are discarded.
		resultGeom = new HashMap<String, List<String>>();
		for (int i = 0; i < NUMTHREAD; i++) {
			Map<String, List<String>> r = cc[i].getResultGeom();
			// A polygon's pairs may be split among workers, so their lists are joined.
			for (Map.Entry<String, List<String>> entry : r.entrySet()) {
				// The first list seen for a polygon is stored as is, and later workers' lists are
				// appended to it, so that worker's list object is modified in place.
				if (resultGeom.containsKey(entry.getKey()))
					resultGeom.get(entry.getKey()).addAll(entry.getValue());
				else
					resultGeom.put(entry.getKey(), entry.getValue());
			}
		}
		long t1 = System.currentTimeMillis();
		logger.debug("DONE to find contain, It took " + (t1 - t0));

		Set fieldSet = fields.keySet();
		String msg = Messages.getString("AggregateToPolygonTask.TaskLabel");

		String typeName = "Aggregation-Result";

		FilterFactory ff = FilterFactoryFinder.createFilterFactory();
		FeatureSource psource = polygon.getFeatureSource();

		// The aggregation phase reports one unit per cached polygon.
		pm.beginTask(msg, fcGeomPolygon.size());
		FeatureSource dataSource = dataset.getFeatureSource();

		FeatureType fs = psource.getSchema();
		List fromAttributes = new LinkedList();
		for (AttributeType at : fs.getAttributeTypes()) {
			fromAttributes.add(at);
		}

		for (Object fieldName : fieldSet) {
			fromAttributes.add(AttributeTypeFactory.newAttributeType(
					fieldName.toString(), Double.class));
		}

		DefaultFeatureType type = (DefaultFeatureType) FeatureTypeBuilder
				.newFeatureType(
						((AttributeType[]) fromAttributes
								.toArray(new AttributeType[fromAttributes
										.size()])), typeName);

		FeatureCollection result = FeatureCollections.newCollection();
		double value;
		Object[] attributes;
		List attrList;
		// Output order follows the HashMap's key order, not the order of the source layer.
		for (String pid : fcGeomPolygon.keySet()) {
			Filter filter = ff.createFidFilter(pid);
			FeatureCollection features = psource.getFeatures(filter);
			FeatureIterator iterator = features.features();
			Feature feature = null;
			try {
				// next is called without hasNext, so each cached ID must still resolve to a
				// feature in the polygon source.
				feature = iterator.next();
			} finally {
				features.close(iterator);
			}
			String fid = feature.getID();
			attributes = feature.getAttributes(null);

			attrList = new LinkedList<Object>();
			for (Object obj : attributes) {
				attrList.add(obj);
			}

			// resultGeom is keyed by the fetched feature's ID, which equals pid whenever the FID
			// query returns that feature.
			if (resultGeom.containsKey(fid)) {
				// Fetches the matched dataset features with one FID query per ID; an ID listed
				// twice would be fetched and counted twice.
				FeatureCollection datasetList = getFeaturesByFid(dataSource,
						resultGeom.get(fid));
				for (Object fieldName : fieldSet) {
					value = 0;
					String aggEqu = fields.get(fieldName);
					AttributeExpression function = ff
							.createAttributeExpression(fieldName.toString());
					if (aggEqu.equals(FUNC_SUM)) {
						value = Collection_SumFunction
								.calculateSum(datasetList, function).toDouble();
					} else if (aggEqu.equals(FUNC_MEDIAN)) {
						value = Collection_MedianFunction.calculateMedian(
								datasetList, function).toDouble();
					} else { // average
						value = Collection_AverageFunction
								.calculateAverage(datasetList, function)
								.toDouble();
					}
					attrList.add(value);
				}
			} else {
				// everthing is 0
				// fieldSet.size is number of columns to be added to the
				// original polys, which don't have joined vals
				for (int i = 0; i < fieldSet.size(); i++)
					attrList.add(0.0);
			}
			result.add(type.create(attrList.toArray()));
			pm.worked(1);
		}
		pm.done();

		CollectionDataStore ds = new CollectionDataStore(result);
		FeatureSource fsResult = ds.getFeatureSource(typeName);

		this.result = new FeatureDataset();
		this.result.setFeatureSource(fsResult);
		this.result.setFeatureGeometryType(polygon.getFeatureGeometryType());
		this.result.setFriendlyName(this.resultName);
		this.result.setTypeId(polygon.getTypeId());
		Style style = StyleProvider.createStyle(this.result);
		if (null == style) {
			StyleBuilder builder = new StyleBuilder();
			style = builder.createStyle(builder.createPolygonSymbolizer());
		}
		this.result.setStyle(style);
	}

	/**
	 * Runs one FID query per ID and concatenates the matches. Throws an unchecked exception
	 * wrapping the IOException if any query throws one.
	 */
	private FeatureCollection getFeaturesByFid(FeatureSource dataSource,
			List<String> ids) {
		try {
			FeatureCollection result = FeatureCollections.newCollection();
			FilterFactory ff = FilterFactoryFinder.createFilterFactory();
			for (String id : ids) {
				Filter filter = ff.createFidFilter(id);
				FeatureCollection features = dataSource.getFeatures(filter);
				// Each ID's matches are appended in list order; an ID that matches nothing adds
				// nothing.
				result.addAll(features);
			}
			return result;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Combines one FID filter per ID under a single OR filter; an empty list yields an OR filter
	 * with no children, and an IllegalFilterException is printed and answered with null.
	 */
	private Filter generateAllFilter(List<String> idList) {
		FilterFactory ff = FilterFactoryFinder.createFilterFactory();
		try {
			LogicFilter allFilter = ff
					.createLogicFilter(FilterType.LOGIC_OR);

			for (String id : idList) {
				Filter filter = ff.createFidFilter(id);
				allFilter.addFilter(filter);
			}

			return allFilter;
		} catch (IllegalFilterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * Prepare set for comparing. First select feature from polygon whose
	 * envelop intersects with those in point layers
	 */
	private List<String[]> prepareSet() throws Exception {

		// Intersecting envelopes are necessary but not sufficient for containment. Because every
		// polygon is compared with every dataset feature, the pair count can reach the product of
		// the two layer sizes.
		fcGeomPolygon = new HashMap<String, Geometry>();
		FeatureCollection poly = polygon.getFeatureSource()
				.getFeatures();
		logger.debug("polygon size: " + poly.size());
		int totalNumGeom=0;
		FeatureIterator polyIter = poly.features();
		try {
			while (polyIter.hasNext()) {
				Feature f = polyIter.next();
				Geometry g = (Geometry) f.getDefaultGeometry();
				// Counts the component geometries of both layers, and is read only by the debug
				// log below.
				totalNumGeom+=g.getNumGeometries();
				// A repeated feature ID overwrites the earlier entry, keeping the last geometry.
				fcGeomPolygon.put(f.getID(), g);
			}
		} finally {
			poly.close(polyIter);
		}

		fcGeomDataset = new HashMap<String, Geometry>();
		FeatureCollection _dataset = dataset
				.getFeatureSource().getFeatures();
		logger.debug("dataset size: " + _dataset.size());
		FeatureIterator dataCur = _dataset.features();
		try {
			while (dataCur.hasNext()) {
				Feature f = dataCur.next();
				Geometry g = (Geometry) f.getDefaultGeometry();
				totalNumGeom+=g.getNumGeometries();
				fcGeomDataset.put(f.getID(), g);
			}
		} finally {
			_dataset.close(dataCur);
		}

		List<String[]> set = new LinkedList<String[]>();
		for (String pid : fcGeomPolygon.keySet()) {
			Geometry polyGeom = fcGeomPolygon.get(pid);
			Geometry polyEnv = polyGeom.getEnvelope();
			for (String ppid : fcGeomDataset.keySet()) {
				Geometry pGeom = fcGeomDataset.get(ppid);
				Geometry pEnv = pGeom.getEnvelope();
				if (polyEnv.intersects(pEnv)) {
					// This {polygon ID, dataset ID} layout is the one the workers are handed as
					// their compare set.
					String[] ele = { pid, ppid };
					set.add(ele);
				}
			}
		}

		logger.debug("Size of all candiate: " + set.size());
		logger.debug("Size of all candidate geometry: " + totalNumGeom);
		NUMTHREAD=(int) Math.floor(set.size() / 50);
		return set;
	}

	/**
	 * Runs prepareSet and then aggregationByGeometry2 on the same monitor; any exception is
	 * printed and not rethrown, leaving result as it was before the call.
	 */
	@Override
	public void execute(IProgressMonitor pm) {
		try {
			long t0 = System.currentTimeMillis();
			List<String[]> set = prepareSet();
			aggregationByGeometry2(pm, set);
			long t1 = System.currentTimeMillis();
			logger.debug("Aggregation takes " +(t1-t0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new map whose single key, aggregated, maps to result, which is null until an
	 * aggregation method has reached its end.
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> map = new HashMap<String, Dataset>();
		map.put("aggregated", this.result);
		return map;
	}
	/**
	 * Get byFilterFunction.
	 */
	public String getByFilterFunction() {
		return byFilterFunction;
	}

	/**
	 * Set byFilterFunction.
	 */
	public void setByFilterFunction(String byFilterFunction) {
		this.byFilterFunction = byFilterFunction;
	}

	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}

	/**
	 * Get resultName.
	 */
	public String getResultName() {
		return resultName;
	}

	/**
	 * Set resultName.
	 */
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
}
