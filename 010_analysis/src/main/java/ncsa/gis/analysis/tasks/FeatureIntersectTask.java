/*
 * Computes pairwise intersections between the features of two feature datasets and publishes them
 * as a new in-memory dataset. execute first calls prepareSet, which loads each dataset's default
 * geometries into maps keyed by feature ID and lists every ID pair whose envelopes overlap. It
 * then splits that list into contiguous slices, one per worker thread, and waits on a latch. A
 * second round of workers turns each slice's matches into combined features, which execute merges,
 * extends with an area attribute and wraps as the result. intersectFeatures and intersectFeatures2
 * are single-threaded routines that fill the shared id1, id2 and intgeom lists, which
 * generateResult turns into features.
 */
package ncsa.gis.analysis.tasks;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.gis.util.DatasetUtils;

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
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.geotools.filter.Filter;
import org.geotools.filter.FilterFactory;
import org.geotools.filter.FilterFactoryFinder;
import org.geotools.filter.FilterType;
import org.geotools.filter.IllegalFilterException;
import org.geotools.filter.LogicFilter;

public class FeatureIntersectTask implements Task {
	
	/** Logger. */
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public static final String KEY_DATASET1 = "dataset1";
	public static final String KEY_DATASET2 = "dataset2";
	
	public static final String RESULT = "intersectionResult";
	
	/**
	 * Worker count; starts at 1 and is overwritten by prepareSet, so execute must read it only
	 * after prepareSet has run.
	 */
	private int NUMTHREAD = 1;
	
	private FeatureDataset dataset1;
	private FeatureDataset dataset2;
	private String resultName;
	
	/**
	 * Parallel result lists: entry k of id1, id2 and intgeom together describe one intersection
	 * part (dataset1 feature ID, dataset2 feature ID, geometry), so every add goes to all three.
	 */
	private LinkedList<String> id1;
	private LinkedList<String> id2;
	private LinkedList<Geometry> intgeom;
	/**
	 * Feature ID to default geometry for each dataset, rebuilt by prepareSet and handed by
	 * reference to every worker; a repeated feature ID keeps only the last geometry read.
	 */
	private HashMap<String, Geometry> fcGeom1;
	private HashMap<String, Geometry> fcGeom2;

	private FeatureDataset result;
	
	/**
	 * Brute-force pass that tests every dataset1 feature against every dataset2 feature, first
	 * with the cheap envelope check and only then with the exact intersects test.
	 */
	@SuppressWarnings("deprecation")
	public void intersectFeatures3(IProgressMonitor monitor) throws Exception {
		FeatureCollection fc1 = dataset1.getFeatureSource().getFeatures();
		FeatureIterator iterator1 = fc1.features();
		try {
			while (iterator1.hasNext()) {
				Feature feature1 = iterator1.next();
				Geometry g1 = (Geometry)feature1.getDefaultGeometry();
				
				// Each outer feature opens its own iterator over dataset2, closed in the finally
				// below even when a geometry call throws.
				FeatureCollection fc2 = dataset2.getFeatureSource().getFeatures();
				FeatureIterator iterator2 = fc2.features();
				try {
					while (iterator2.hasNext()) {
						Feature feature2 = iterator2.next();
						Geometry g2 = (Geometry)feature2.getDefaultGeometry();
						if( g1.getEnvelope().intersects(g2.getEnvelope())) {
							if (g1.intersects(g2)) {
								Geometry inter = g1.intersection(g2);
							}
						}
					}
				} finally {
					fc2.close(iterator2);
				}
			}
		} finally {
			fc1.close(iterator1);
		}
	}
	
	/**
	 * Intersects a precomputed list of ID pairs (ids[0] from dataset1, ids[1] from dataset2)
	 * looked up in fcGeom1 and fcGeom2, so prepareSet must already have filled those maps and
	 * reset the result lists.
	 */
	public void intersectFeatures2(List<String[]> compareSet, IProgressMonitor monitor) throws Exception {
		for (String[] ids : compareSet) {
			Geometry g1 = fcGeom1.get(ids[0]);
			Geometry g2 = fcGeom2.get(ids[1]);	
			Geometry inter = g1.intersection(g2);
			if (inter == null) {
				continue;
			}
			// A multi-part result is split: an intersection with 3 components adds 3 rows sharing
			// the same ID pair, and an empty intersection has 0 components and adds none.
			for (int k = 0; k < inter.getNumGeometries(); k++) {
				id1.add(ids[0]);
				id2.add(ids[1]);
				intgeom.add(inter.getGeometryN(k));
			}
		}
		logger.debug("number of intersection: "+id1.size());
	}
	
	/**
	 * Loads both datasets into fcGeom1 and fcGeom2, then envelope-tests every pair, so the work is
	 * the product of the two sizes (1,000 by 2,000 features means 2,000,000 tests). Returns
	 * overlapping pairs as {dataset1 ID, dataset2 ID}, sets NUMTHREAD to one per 50 pairs (120
	 * pairs give 2, 49 give 0, raised to 1) and resets the three result lists.
	 */
	@SuppressWarnings("deprecation")
	private List<String[]> prepareSet () throws Exception {
		Map<String, Integer> checkList1 = new HashMap<String, Integer>();
		Map<String, Integer> checkList2 = new HashMap<String, Integer>();
		
		fcGeom1 = new HashMap<String, Geometry>();
		FeatureCollection fc1 = dataset1.getFeatureSource().getFeatures();
		logger.debug("dataset1 size: "+ fc1.size());
		int numberOfGeometry1 = 0;
		FeatureIterator iterator1 = fc1.features();
		try {
			while (iterator1.hasNext()) {
				Feature feature1 = iterator1.next();
				Geometry g1 = (Geometry)feature1.getDefaultGeometry();
				// Component counts of both datasets are only logged below.
				numberOfGeometry1 += g1.getNumGeometries();
				fcGeom1.put(feature1.getID(), g1);
			}
		} finally {
			fc1.close(iterator1);
		}
		
		fcGeom2 = new HashMap<String, Geometry>();
		FeatureCollection fc2 = dataset2.getFeatureSource().getFeatures();
		logger.debug("dataset2 size: "+ fc2.size());
		int numberOfGeometry2 = 0;
		FeatureIterator iterator2 = fc2.features();
		try {
			while (iterator2.hasNext()) {
				Feature feature2 = iterator2.next();
				Geometry g2 = (Geometry)feature2.getDefaultGeometry();
				numberOfGeometry2 += g2.getNumGeometries();
				fcGeom2.put(feature2.getID(), g2);
			}
		} finally {
			fc2.close(iterator2);
		}
		
		List<String[]> compareSet = new LinkedList<String[]>();
		for (String i : fcGeom1.keySet()) {
			Geometry g1 = fcGeom1.get(i);
			for (String j: fcGeom2.keySet()) {
				Geometry g2 = fcGeom2.get(j);
				if (g1.getEnvelope().intersects(g2.getEnvelope())) {
					String[] ids = new String[2];
					ids[0] = i;
					ids[1] = j;
					compareSet.add(ids);
					// Counts how many candidate pairs each ID appears in; IDs in more than one
					// pair are tallied as duplicates for the log and affect nothing else.
					if (checkList1.containsKey(i)) {
						checkList1.put(i, checkList1.get(i)+1);
					} else {
						checkList1.put(i, 1);
					}
					if (checkList2.containsKey(j)) {
						checkList2.put(j, checkList2.get(j)+1);
					} else {
						checkList2.put(j, 1);
					}
				}
			}
		}
		int numberOfDup = 0;
		dataset1.getFeatureSource();
		Set<String> duplicateCheckList1 = new HashSet<String>();
		for (String key: checkList1.keySet()) {
			if (checkList1.get(key) > 1) {
				duplicateCheckList1.add(key);
				numberOfDup++;
			}
		}
		dataset2.getFeatureSource();
		Set<String> duplicateCheckList2 = new HashSet<String>();
		for (String key: checkList2.keySet()) {
			if (checkList2.get(key) > 1) {
				duplicateCheckList2.add(key);
				numberOfDup++;
			}
		}
		
		logger.debug("Size of duplicate features: "+ numberOfDup);
		logger.debug("Size of all candiate: "+compareSet.size());
		logger.debug("Size of all candidate geometry: "+(numberOfGeometry1 + numberOfGeometry2));
		
		// at least one worker thread, otherwise the split in execute divides by zero
		NUMTHREAD = Math.max(1, (int)Math.floor(compareSet.size()/50));
		logger.debug("Number of threads: "+NUMTHREAD);
		
		id1 = new LinkedList<String>();
		id2 = new LinkedList<String>();
		intgeom = new LinkedList<Geometry>();
		
		return compareSet;
	}
	
	/**
	 * Builds an OR of one feature-ID filter per ID; an empty set yields an OR with no children,
	 * and null is returned if filter creation throws.
	 */
	private Filter generateAllFilter (Set<String> setOfId) {
		FilterFactory ff = FilterFactoryFinder.createFilterFactory();
		try {
			LogicFilter filter = ff.createLogicFilter(FilterType.LOGIC_OR);
			for (String id: setOfId) {
				filter.addFilter(ff.createFidFilter(id));
			}
			return filter;
		} catch (IllegalFilterException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Grid-indexed intersection: the joined bounds of both datasets are cut into a 500 by 500
	 * grid, each dataset2 feature is listed in every cell its envelope touches, and each dataset1
	 * feature is intersected only with features listed in the cells it covers. Uses local geometry
	 * maps rather than the fields, but resets and fills the shared result lists.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public void intersectFeatures(IProgressMonitor monitor) throws Exception {
		int N = 500;
		List<String>[][] grid = new List[N][N];
		// dataset2's bounds are merged into this envelope so every feature of both datasets falls
		// inside the grid.
		Envelope boundingBox = dataset1.getFeatureSource().getBounds();
		boundingBox.expandToInclude(dataset2.getFeatureSource().getBounds());
		// Cell size; with a joined box from x 0 to 1000, deltaX is 1000/500 = 2, so an envelope
		// spanning x 10 to 15 covers columns 5 to 7.
		double deltaX = (boundingBox.getMaxX() - boundingBox.getMinX())/N;
		double deltaY = (boundingBox.getMaxY() - boundingBox.getMinY())/N;
		
		HashMap<String, Geometry> fcGeom1 = new HashMap<String, Geometry>();
		HashMap<String, Geometry> fcEnve1 = new HashMap<String, Geometry>();
		FeatureCollection fc1 = dataset1.getFeatureSource().getFeatures();
		logger.debug("dataset1 size: "+ fc1.size());
		FeatureIterator iterator1 = fc1.features();
		try {
			while (iterator1.hasNext()) {
				Feature feature1 = iterator1.next();
				Geometry g1 = (Geometry)feature1.getDefaultGeometry();
				fcGeom1.put(feature1.getID(), g1);
				fcEnve1.put(feature1.getID(), g1.getEnvelope());
			}
		} finally {
			fc1.close(iterator1);
		}
		
		HashMap<String, Geometry> fcGeom2 = new HashMap<String, Geometry>();
		HashMap<String, Geometry> fcEnve2 = new HashMap<String, Geometry>();
		FeatureCollection fc2 = dataset2.getFeatureSource().getFeatures();
		logger.debug("dataset2 size: "+ fc2.size());
		FeatureIterator iterator2 = fc2.features();
		try {
			while (iterator2.hasNext()) {
				Feature feature2 = iterator2.next();
				Geometry g2 = (Geometry)feature2.getDefaultGeometry();
				fcGeom2.put(feature2.getID(), g2);
				Envelope enve2 = g2.getEnvelopeInternal();
				int xi = (int)Math.floor((enve2.getMinX()-boundingBox.getMinX())/deltaX);
				int xf = (int)Math.floor((enve2.getMaxX()-boundingBox.getMinX())/deltaX);
				int yi = (int)Math.floor((enve2.getMinY()-boundingBox.getMinY())/deltaY);
				int yf = (int)Math.floor((enve2.getMaxY()-boundingBox.getMinY())/deltaY);
				// A coordinate exactly on the box's max edge gives index 500, one past the last
				// column, so it is clamped to 499.
				if (xf == N) {xf = N-1;}
				if (yf == N) {yf = N-1;}
				for (int i = xi; i <= xf; i++) {
					for (int j = yi; j <= yf; j++) {
						
						if (grid[i][j] == null) {
							List<String> list = new LinkedList<String>();
							list.add(feature2.getID());
							grid[i][j] = list;
						} else {
							grid[i][j].add(feature2.getID());
						}
					}
				}
				fcEnve2.put(feature2.getID(), g2.getEnvelope());
			}
		} finally {
			fc2.close(iterator2);
		}
		
		id1 = new LinkedList<String>();
		id2 = new LinkedList<String>();
		intgeom = new LinkedList<Geometry>();
		for (String i : fcGeom1.keySet()) {
			Geometry g1 = fcGeom1.get(i);
			Envelope enve1 = g1.getEnvelopeInternal();
			int xi1 = (int)Math.floor((enve1.getMinX()-boundingBox.getMinX())/deltaX);
			int xf1 = (int)Math.floor((enve1.getMaxX()-boundingBox.getMinX())/deltaX);
			int yi1 = (int)Math.floor((enve1.getMinY()-boundingBox.getMinY())/deltaY);
			int yf1 = (int)Math.floor((enve1.getMaxY()-boundingBox.getMinY())/deltaY);
			if (xf1 == N) {xf1 = N-1;}
			if (yf1 == N) {yf1 = N-1;}
			// One dataset2 feature can sit in several cells that this dataset1 feature also
			// covers; checkList makes sure each pair is intersected only once.
			Set<String> checkList = new HashSet<String>();
			for (int x = xi1; x <= xf1; x++) {
				for (int y = yi1; y <= yf1; y++) {
					List<String> indexList = grid[x][y];
					if (indexList != null) {
						for (String j: indexList) {
							if (checkList.contains(j)) {
								continue;
							} else {
								Geometry g2 = fcGeom2.get(j);
								Geometry inter = g1.intersection(g2);
								if (inter == null) {
									checkList.add(j);
									continue;
								}
								for (int k = 0; k < inter.getNumGeometries(); k++) {
									id1.add(i);
									id2.add(j);
									intgeom.add(inter.getGeometryN(k));
								}
								checkList.add(j);
							}
						}
					}
				}
			}
		}
		logger.debug("number of intersection: "+id1.size());
	}
	
	/**
	 * Sequential counterpart of the combine step: for each row k of the result lists it fetches
	 * both source features by ID and builds a feature whose values are, in order, the intersection
	 * geometry, dataset1's attributes without its "the_geom" column, then dataset2's without
	 * theirs; retType.create takes them positionally.
	 */
	public FeatureCollection generateResult() throws Exception {
		FeatureSource fs1 = dataset1.getFeatureSource();
		FeatureSource fs2 = dataset2.getFeatureSource();
		FeatureType retType = DatasetUtils.combineFeatureTypes(
				fs1.getSchema(),
				fs2.getSchema(),
				"Polygon",
				"intersection");
		
		FilterFactory ff = FilterFactoryFinder.createFilterFactory();
		
		// Position of "the_geom" in each schema, dropped from the copied values so only the
		// intersection geometry remains.
		int indexOfGeom1 = fs1.getSchema().find("the_geom");
		int indexOfGeom2 = fs2.getSchema().find("the_geom");
		
		FeatureCollection fcResult = FeatureCollections.newCollection();
		for (int k = 0; k < id1.size(); k++) {
			String iid1 = id1.get(k);
			String iid2 = id2.get(k);
			Geometry g = intgeom.get(k);
			List<Object> attList = new LinkedList<Object>();
			attList.add(g);
			
			Feature feature1 = getFeatureById(ff, fs1, iid1);
			
			attList.addAll(removeGeomField(indexOfGeom1, feature1.getAttributes(null)));
			
			Feature feature2 = getFeatureById(ff, fs2, iid2);
			attList.addAll(removeGeomField(indexOfGeom2, feature2.getAttributes(null)));
			Feature retFeature = retType.create(attList.toArray());
			fcResult.add(retFeature);
		}
		logger.debug("Result size: "+fcResult.size());
		return fcResult;
	}
	
	/**
	 * Copies every value except the one at indexOfGeom; if that index matches no position, all
	 * values are kept.
	 */
	private List<Object> removeGeomField (int indexOfGeom, Object[] attList) {
		List<Object> resultList = new LinkedList<Object>();
		for (int i = 0; i < attList.length; i++) {
			if (i == indexOfGeom) {
				continue;
			} else {
				resultList.add(attList[i]);
			}	
		}
		return resultList;
	}
	
	/**
	 * Looks up a feature with a feature-ID filter; returns null when nothing matches or reading
	 * fails, and when several match, the last one read.
	 */
	@SuppressWarnings("deprecation")
	private Feature getFeatureById(FilterFactory ff, FeatureSource fs, String iid) {
		try {
			Filter f = ff.createFidFilter(iid);
			FeatureCollection fc = fs.getFeatures(f);
			if (fc.isEmpty()) {
				logger.error("Couldn't find feature with " + iid + " in " + fs.getSchema().getTypeName());
				return null;
			}
			FeatureIterator iter = fc.features();
			Feature feature = null;
			try {
				while (iter.hasNext()) {
					feature = iter.next();
				}
			} finally {
				fc.close(iter);
			}
			return feature;
		} catch (IOException e) {
			logger.error("Can't get feature collection with fid filter", e);
			return null;
		} 
	}
	
	/**
	 * Any exception in any step, including a combine worker's failure rethrown below, is wrapped
	 * in a TaskException.
	 */
	public void execute(IProgressMonitor monitor) throws TaskException {
		try {
			List<String[]> compareSet = prepareSet();
			long beforeIntersect = System.currentTimeMillis();
			int TOTAL = compareSet.size();
			// Splits the candidates into contiguous slices: 160 pairs give NUMTHREAD 3 and SIZE
			// 53, so slices [0,52], [53,105] and [106,159]. The last slice always ends at TOTAL-1
			// and absorbs any remainder; with one thread the first branch gives [0, SIZE-1], the
			// whole list.
			int SIZE = (int)Math.ceil(TOTAL/NUMTHREAD);
			int[][] indexArray = new int[NUMTHREAD][2];
			int firstIndex = 0;
			int endIndex = 0;
			for (int i = 0; i < indexArray.length; i++) {
				if (i == 0) {
					firstIndex = 0;
					endIndex = SIZE + firstIndex - 1;
				} else if (i == NUMTHREAD-1) {
					endIndex = TOTAL-1;
				} else {
					endIndex = SIZE + firstIndex - 1;
				}
				indexArray[i][0] = firstIndex;
				indexArray[i][1] = endIndex;
				firstIndex = endIndex + 1;
			}
			// Progress total is twice the candidate count plus one unit per thread; the merge loop
			// below reports those NUMTHREAD units.
			monitor.beginTask("Feature intersection", compareSet.size()*2+NUMTHREAD);
			// Every worker receives the same latch, and await returns only after it has been
			// counted down NUMTHREAD times.
			final CountDownLatch latch = new CountDownLatch(NUMTHREAD);
			ComputeIntersections[] computInstances = new ComputeIntersections[NUMTHREAD];
			for (int i = 0; i < NUMTHREAD; i++) {
				List<String[]> list = new LinkedList<String[]>();
				for (int j = indexArray[i][0]; j <= indexArray[i][1]; j++) {
					list.add(compareSet.get(j));
				}
				computInstances[i] = new ComputeIntersections();
				computInstances[i].setCompareSet(list);
				computInstances[i].setFcGeom1(fcGeom1);
				computInstances[i].setFcGeom2(fcGeom2);
				computInstances[i].setLatch(latch);
				computInstances[i].setMonitor(monitor);
				new Thread(computInstances[i]).start();
			}
			latch.await();
			long afterIntersect = System.currentTimeMillis();
			logger.debug("DONE to find intersections, It took "+(afterIntersect-beforeIntersect));
			
			long beforeCombine = System.currentTimeMillis();
			
			final CountDownLatch latch2 = new CountDownLatch(NUMTHREAD);
			CombineDataSets[] combineInstances = new CombineDataSets[NUMTHREAD];

			// All combine workers share one combined schema built from both source schemas with a
			// "Polygon" geometry and the name "intersection" used by the data store lookup below.
			FeatureSource fs1 = dataset1.getFeatureSource();
			FeatureSource fs2 = dataset2.getFeatureSource();
			String geomType = "Polygon";
			FeatureType featureType = DatasetUtils.combineFeatureTypes(
					fs1.getSchema(),
					fs2.getSchema(),
					geomType,
					"intersection");
			for (int i = 0; i < NUMTHREAD; i++) {
				combineInstances[i] = new CombineDataSets(fs1, fs2, featureType);
				// Combine worker i consumes exactly the lists produced by compute worker i, so the
				// two arrays must stay index-aligned.
				combineInstances[i].setId1(computInstances[i].getId1());
				combineInstances[i].setId2(computInstances[i].getId2());
				combineInstances[i].setIntgeom(computInstances[i].getIntgeom());
				combineInstances[i].setLatch(latch2);
				combineInstances[i].setMonitor(monitor);
				new Thread(combineInstances[i]).start();
			}
			latch2.await();
			
			long afterCombine = System.currentTimeMillis();
			logger.debug("DONE to combine datasets, It took "+(afterCombine-beforeCombine));
			
			FeatureCollection resultFeatures = FeatureCollections.newCollection();
			int sumOfSize = 0;
			for (int i = 0; i < NUMTHREAD; i++) {
				// A failure reported by any combine worker aborts the merge before that worker's
				// features are added.
				if (combineInstances[i].getFailure() != null) {
					throw combineInstances[i].getFailure();
				}
				resultFeatures.addAll(combineInstances[i].getFcResult());
				// sumOfSize counts intersection rows from the compute workers while
				// resultFeatures.size() counts merged features; both are logged.
				sumOfSize += computInstances[i].getId1().size();
				monitor.worked(1);
			}
			
			logger.debug("Total number of intersections: "+sumOfSize);
			logger.debug("Total number of intersections Features: "+resultFeatures.size());
			
			// area field
			resultFeatures = this.addAreaField(resultFeatures);
			
			// Wraps the merged features in an in-memory data store and reads them back under the
			// type name "intersection".
			CollectionDataStore memDs = new CollectionDataStore(resultFeatures);
			FeatureSource source = memDs.getFeatureSource("intersection");

			result = new FeatureDataset();
			result.setFeatureSource(source);
			result.setFeatureGeometryType(geomType);
			result.setFriendlyName((resultName!=null)? resultName:"IntersectionResult");
			// The result inherits dataset1's type ID and metadata, and its style is created from
			// the finished dataset.
			result.setTypeId(dataset1.getTypeId());
			result.applyMetadata(dataset1.getMetadata());
			result.setStyle(StyleProvider.createStyle(result));
		} catch (Exception e) {
			throw new TaskException("Failed to find regions", e);
		}
	}
	
	/**
	 * Rebuilds every feature with one extra Double attribute "area" after the existing ones,
	 * computed by DatasetUtils.getArea from the default geometry. Returns null when the schema
	 * can't be built; an IllegalAttributeException stops the copy and returns the features built
	 * so far.
	 */
	private FeatureCollection addAreaField(FeatureCollection fc) {
		try {
			FeatureType ft = fc.getSchema();
			List<AttributeType> typeList = new LinkedList<AttributeType>();
			for (AttributeType at : ft.getAttributeTypes()) {
				typeList.add(at);
			}
			AttributeType areaField = AttributeTypeFactory.newAttributeType("area", Double.class);
			typeList.add(areaField);
			
			String type_name = ft.getTypeName();
			AttributeType[] attTypes =typeList.toArray(new AttributeType[typeList.size()]);  
		
			DefaultFeatureType featureType = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(attTypes, type_name);
			FeatureIterator iterator = fc.features();
			FeatureCollection newFc = FeatureCollections.newCollection();
			try {
				while (iterator.hasNext()) {
					Feature f = iterator.next();
					Object[] atts = f.getAttributes(null);
					List<Object> list = new LinkedList<Object>();
					for (Object att: atts) {
						list.add(att);
					}
					double area = DatasetUtils.getArea(f.getDefaultGeometry());
					list.add(area);
					
					Feature newF = featureType.create(list.toArray());
					newFc.add(newF);
				}
			} catch (IllegalAttributeException e) {
				e.printStackTrace();
			}
			finally {
				fc.close(iterator);
			}
			return newFc;
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SchemaException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns "Polygon" only when both inputs are "Polygon" or "MultiPolygon", and null for any
	 * other mix.
	 */
	private String getIntersectionGeometryType(String geomType1, String geomType2) {
		if (geomType1.equals("Polygon") || geomType1.equals("MultiPolygon")) {
			if (geomType2.equals("Polygon") || geomType2.equals("MultiPolygon")) {
				return "Polygon";
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public FeatureDataset getDataset1() {
		return dataset1;
	}

	public void setDataset1(FeatureDataset dataset1) {
		this.dataset1 = dataset1;
	}

	public FeatureDataset getDataset2() {
		return dataset2;
	}

	public void setDataset2(FeatureDataset dataset2) {
		this.dataset2 = dataset2;
	}

	/**
	 * Single entry under RESULT, which is null until execute has succeeded.
	 */
	public Map<String, Dataset> getResults() {
		Map<String,Dataset> resultsMap = new HashMap<String,Dataset>();
		resultsMap.put(RESULT, result);
		return resultsMap;
	}
	
}
