/*
 * Helper routines that sit between datasets and GeoTools, all static and sharing only the logger.
 * They build dataset properties from a dataset's schema descriptor, filter dataset lists by type
 * id or geometry type, wrap a grid coverage as a one-feature collection, and build spatial and
 * numeric filters from feature collections and regions of interest. The location lookup chains
 * addLocationProperties, findRegionsByBoundingBox, findFeaturesByBoundingBox,
 * selectRegionsByGeometry and extractRegions to tag properties with ids read from a bundled
 * boundary shapefile. The remaining methods build feature types by merging schema fields with an
 * original type, turn attribute lists into feature types or table models, save and restore dataset
 * references in dom4j elements, and pick CRSs and an index depth.
 */
package ncsa.gis.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.GISConstants;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.NullDataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.FeatureCreationException;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.osgi.Activator;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Mapping;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.factory.BasicFactories;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.geotools.feature.type.GeometricAttributeType;
import org.geotools.filter.IllegalFilterException;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.resources.CRSUtilities;
import org.geotools.xml.gml.GMLComplexTypes;
import org.geotools.xml.schema.ComplexType;
import org.geotools.xml.schema.Element;
import org.geotools.xml.schema.Schema;
import org.opengis.coverage.grid.GridCoverage;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.CoordinateOperation;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.OperationNotFoundException;
import org.opengis.referencing.operation.TransformException;
import org.xml.sax.SAXException;

/**
 * Class of utilities for heavyweight manipulations of datasets including creating filters to subset raw, (Feature)Collection or Grid data,
 * interfacing with geotools and performing analyses on geotools various objects such as Geometries.
 */
public class DatasetUtils {

	/**
	 * Shared by every method; many failures below are logged here and turned into a null or
	 * unchanged return value instead of an exception.
	 */
	private static final Logger logger = Logger.getLogger(DatasetUtils.class);

	/**
	 * Looks up the schema descriptor for the dataset's type id and asks the factory registered for
	 * that descriptor's data format for an empty properties object. It then copies in the format,
	 * friendly name, type id, schema version and data id. Both lookup failures are rethrown
	 * wrapped in DatasetCreationException.
	 */
	public static DatasetProperties createPropertiesFromDataset(Dataset dataset)
			throws DatasetCreationException {
		SchemaDescriptor schemaDescriptor;
		try {
			schemaDescriptor = SchemaProvider.getSchemaDescriptor(dataset.getTypeId());
			String dataFormat = schemaDescriptor.getFormat();
			DatasetProperties props = FactoryUtils.getFactoryForDataFormat(dataFormat).createNewDatasetProperties();
			props.setDataFormat(dataFormat);
			props.setName(dataset.getFriendlyName());
			props.setTypeId(dataset.getTypeId());
			props.setVersion(schemaDescriptor.getVersion());
			props.setDatasetUniqueId(dataset.getDataId());
			return props;
		} catch (SchemaCreationException e) {
			throw new DatasetCreationException(e);
		} catch (UnknownExtensionException e) {
			throw new DatasetCreationException(e);
		}
	}

	public static final int FILTER_TYPE_ID = 0;
	public static final int FILTER_GEOMETRY_TYPE = 1;
	public static final int FILTER_TABULAR = 2;

	/**
	 * Geometry type names for filterByGeometryType, which compares them with equals, so case and
	 * spelling must match what the datasets report.
	 */
	public static final String POLYGONS[] = {"Polygon", "MultiPolygon"};
	public static final String NON_RASTER[] = {"Polygon", "MultiPolygon", "LineString", "MultiLineString", "Point"};

	/**
	 * The outer loop runs over the type ids, so the result is grouped in typeIds order rather than
	 * dataset order. A dataset is added once per id it matches, so a repeated id gives repeated
	 * entries. Example: typeIds {"a","b"} with datasets [x of type b, y of type a] gives [y, x].
	 * An empty typeIds array gives an empty list.
	 */
	public static List<Dataset> filterByTypeId(String[] typeIds, List<Dataset> datasets) {

		List<Dataset> matchedDatasets = new LinkedList<Dataset>();

		for (String typeId : typeIds) {
			for (Dataset dataset : datasets) {

				if (dataset.getTypeId().equals(typeId)) {
					matchedDatasets.add(dataset);
				}

			}
		}

		return matchedDatasets;
	}

	/**
	 * Wraps the single id in a one-element array so the ordering and matching rules of the array
	 * version apply.
	 */
	public static List<Dataset> filterByTypeId(String typeId, List<Dataset> datasets) {
		String[] typeIds = { typeId };
		return filterByTypeId(typeIds, datasets);
	}

	/**
	 * Only RenderableDataset instances are tested; other datasets are skipped silently even when a
	 * listed geometry type is given. The ordering and duplicate rules match filterByTypeId.
	 */
	public static List<Dataset> filterByGeometryType(String[] geometryTypes, List<Dataset> datasets) {

		List<Dataset> matchedDatasets = new LinkedList<Dataset>();

		for (String geometryType : geometryTypes) {

			for (Dataset dataset : datasets) {
				if (dataset instanceof RenderableDataset) {
					if (((RenderableDataset) dataset).getFeatureGeometryType().equals(geometryType)) {
						matchedDatasets.add(dataset);
					}
				}
			}
		}

		return matchedDatasets;
	}

	/**
	 * Wraps the single geometry type in a one-element array and delegates.
	 */
	public static List<Dataset> filterByGeometryType(String geometryType, List<Dataset> datasets) {
		String[] geometryTypes = { geometryType };
		return filterByGeometryType(geometryTypes, datasets);
	}

	/**
	 * Builds a feature whose geometry is the coverage's 2D bounding rectangle and whose second
	 * attribute holds the coverage itself, and returns a new collection containing only that
	 * feature. The casts to GridCoverage2D throw ClassCastException for any other GridCoverage
	 * implementation.
	 */
	public static FeatureCollection wrapGc(GridCoverage gc) throws TransformException, SchemaException,
			IllegalAttributeException {

		PrecisionModel pm = new PrecisionModel();
		// SRID 0 is used on the factory; the CRS travels on the geometry attribute type instead.
		GeometryFactory gf = new GeometryFactory(pm, 0);

		Rectangle2D bbox = ((GridCoverage2D) gc).getEnvelope2D();

		CoordinateReferenceSystem crs = ((GridCoverage2D) gc).getCoordinateReferenceSystem();

		// Reduces a CRS with extra dimensions to its 2D part, matching the 2D envelope used for
		// the ring.
		CoordinateReferenceSystem flatCrs = CRSUtilities.getCRS2D(crs);

		com.vividsolutions.jts.geom.Coordinate[] coords = new com.vividsolutions.jts.geom.Coordinate[5];
		// JTS requires a closed ring, so the fifth point repeats the first. Example: bbox x 0..10,
		// y 0..5 gives (0,0),(10,0),(10,5),(0,5),(0,0).
		coords[0] = new Coordinate(bbox.getMinX(), bbox.getMinY());
		coords[1] = new Coordinate(bbox.getMaxX(), bbox.getMinY());
		coords[2] = new Coordinate(bbox.getMaxX(), bbox.getMaxY());
		coords[3] = new Coordinate(bbox.getMinX(), bbox.getMaxY());
		coords[4] = new Coordinate(bbox.getMinX(), bbox.getMinY());

		LinearRing shell = gf.createLinearRing(coords);
		Polygon g = new Polygon(shell, null, gf);

		// Geometry attribute "geom" bound to Polygon, nillable, with occurrence bounds 1 and 1 and
		// the 2D CRS.
		GeometricAttributeType geometryType = new GeometricAttributeType("geom", Polygon.class, true, 1, 1, null, flatCrs, null);

		AttributeType gridType = AttributeTypeFactory.newAttributeType("grid", GridCoverage.class);

		DefaultFeatureType defaultFeatureType;

		// Attribute order here fixes the value order in create below: polygon first, then the
		// coverage.
		defaultFeatureType = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(new AttributeType[] { geometryType, gridType }, "GridCoverage");

		Feature feature = defaultFeatureType.create(new Object[] { g, gc });

		FeatureCollection coll = FeatureCollections.newCollection();
		coll.add(feature);

		return coll;

	}

	/**
	 * Runs one query against fs per feature of fc, asking for features whose regionGeomAttribute
	 * intersects that feature's geometry. The feature's selectedRegionAttribute is recorded as a
	 * string when the query returns anything. A null attribute value throws NullPointerException
	 * from toString.
	 */
	public static List<String> selectRegionsByFilter(FeatureCollection fc, FeatureSource fs, String regionGeomAttribute, String selectedRegionAttribute) throws Exception {

		FeatureIterator it = fc.features();
		List<String> selectedRegions = new LinkedList<String>();

		FilterFactory2 fac = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

		try {

			while (it.hasNext()) {
				Feature f = it.next();

				Filter bboxFilter = fac.intersects(fac.property(regionGeomAttribute), fac.literal(f.getDefaultGeometry()));

				FeatureCollection gbfc = fs.getFeatures(bboxFilter);

				if (gbfc.size() > 0) {
					selectedRegions.add(f.getAttribute(selectedRegionAttribute).toString());
				}

			}
		} finally {
			// Closing through the collection in finally releases the iterator even when a query
			// throws.
			fc.close(it);
		}

		return selectedRegions;
	}

	/**
	 * Reads selectedRegionAttribute from every feature in iteration order, one progress unit per
	 * feature out of fc.size(). Duplicate values are kept, and a null attribute throws
	 * NullPointerException.
	 */
	public static List<String> extractRegions(FeatureCollection fc, String selectedRegionAttribute, IProgressMonitor pm) throws Exception {
		List<String> selectedRegions = new LinkedList<String>();
		pm.beginTask(ncsa.gis.Messages.getString("DatasetUtils.0"), fc.size());
		FeatureIterator it = fc.features();
		try {

			while (it.hasNext()) {
				Feature f = it.next();
				selectedRegions.add(f.getAttribute(selectedRegionAttribute).toString());
				pm.worked(1);
			}
		}finally{
			fc.close(it);
		}
		it.close();
		// Ends the monitor's task.
		pm.done();
		return selectedRegions;
	}

	/**
	 * Returns the features of fc, not of fs, whose geometry intersects at least one feature of fs,
	 * tested in memory with JTS. fs is fetched once, but its features are iterated again for each
	 * feature of fc.
	 */
	public static FeatureCollection selectRegionsByGeometry(FeatureCollection fc, FeatureSource fs, String regionGeomAttribute, String selectedRegionAttribute, IProgressMonitor pm) throws Exception {

		FeatureCollection regionSet = FeatureCollections.newCollection();

		FeatureCollection allRegions = fs.getFeatures();

		// Total work is every pair compared. Example: 3 features against 100 regions gives 300
		// units.
		pm.beginTask(ncsa.gis.Messages.getString("DatasetUtils.1"), fc.size() * allRegions.size());

		FeatureIterator it = fc.features();

		try {

			while (it.hasNext()) {

				Feature f = it.next();

				Geometry g = f.getDefaultGeometry();
				FeatureIterator regions = allRegions.features();
				try{
					while (regions.hasNext()) {
						Feature region = regions.next();
						// The break means each feature of fc is added at most once. Because it
						// comes before pm.worked, a matching comparison and any regions left after
						// it are not counted; pm.done in finally closes the task either way.
						if (g.intersects(region.getDefaultGeometry())) {
							regionSet.add(f);
							break;
						}
						pm.worked(1);
					}
				}finally{
					// Each inner iterator is closed before the next feature opens a new one.
					allRegions.close(regions);	
				}
				
			}
		} finally {
			fc.close(it);
			pm.done();
		}

		return regionSet;
	}

	/**
	 * Loads the boundary shapefile packaged in the OSGi bundle under boundaryData and returns null
	 * when the entry is absent; addLocationProperties treats null as no ids. The boundaries become
	 * fs1 and the dataset's own feature type becomes fs2, and "ctyFips" is the attribute read from
	 * each selected boundary feature.
	 */
	public static List<String> findRegionsByBoundingBox(DataStore datastore, GISDatasetProperties properties, IProgressMonitor pm) throws Exception {

		String typeName = "ctyGen.shp";
		String path = "boundaryData/" + typeName;
		URL url = Activator.getDefault().getBundle().getEntry(path);
		if (url == null) {
			logger.debug("Couldn't find county boundaries file");
			return null;
		}
		IndexedShapefileDataStore datastore2 = new IndexedShapefileDataStore(url);
		FeatureSource fs1 = datastore2.getFeatureSource();

		FeatureSource fs2 = datastore.getFeatureSource(properties.getFeatureTypeName());

		String selectedRegionAttribute = "ctyFips";
		return findRegionsByBoundingBox(fs1, selectedRegionAttribute, fs2, pm);

	}

	/**
	 * Both steps report to the same monitor, so it receives beginTask twice: once for the pairwise
	 * comparison and once for the extraction.
	 */
	public static List<String> findRegionsByBoundingBox(FeatureSource fs1, String selectedRegionAttribute, FeatureSource fs2, IProgressMonitor pm) throws Exception {
		FeatureCollection smallFc = findFeaturesByBoundingBox(fs1, fs2, pm);

		return extractRegions(smallFc, selectedRegionAttribute, pm);
	}

	/**
	 * Builds a bbox filter on the collection's own default geometry name, using the collection's
	 * bounds tagged with its schema CRS. A source queried with it needs a geometry attribute of
	 * the same name in a compatible CRS.
	 */
	public static Filter createBoundingBoxFilter(FeatureCollection fc) {
		String localGeom = fc.getSchema().getDefaultGeometry().getLocalName();

		ReferencedEnvelope env = fc.getBounds();
		CoordinateReferenceSystem crs1 = fc.getSchema().getDefaultGeometry().getCoordinateSystem();

		ReferencedEnvelope bbox = new ReferencedEnvelope((Envelope) env, crs1);

		FilterFactory2 fac = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

		return fac.bbox(fac.property(localGeom), bbox);
	}

	/**
	 * Runs a coarse bbox query on fs1, then keeps only the returned fs1 features that truly
	 * intersect some feature of fs2. The filter names fs2's geometry attribute but runs against
	 * fs1, so fs1 must expose an attribute with that name.
	 */
	public static FeatureCollection findFeaturesByBoundingBox(FeatureSource fs1, FeatureSource fs2, IProgressMonitor pm) throws IOException, IllegalFilterException, Exception {
		String localGeom = fs2.getSchema().getDefaultGeometry().getLocalName();

		// The bbox is taken from fs2 only
		Envelope env = fs2.getBounds();
		// The bbox is tagged with fs2's CRS, and nothing here reprojects it into fs1's CRS.
		CoordinateReferenceSystem crs1 = fs2.getSchema().getDefaultGeometry().getCoordinateSystem();

		ReferencedEnvelope bbox = new ReferencedEnvelope(env, crs1);

		FilterFactory2 fac = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

		Filter bboxFilter = fac.bbox(fac.property(localGeom), bbox);

		FeatureCollection bfc = fs1.getFeatures(bboxFilter);

		String regionAttribute = "Tract";
		return selectRegionsByGeometry(bfc, fs2, localGeom, regionAttribute, pm);
	}

	/**
	 * Uses only the first two ordinates of the coverage's lower and upper corners and tags the
	 * resulting envelope with fs1's CRS. The coverage's own CRS is never consulted, so its corners
	 * are read as if they were already in fs1's CRS.
	 */
	public static FeatureCollection findFeaturesByBoundingBox(FeatureSource fs1, GridCoverage gc, IProgressMonitor pm) throws IOException, IllegalFilterException, Exception {

		String localGeom = fs1.getSchema().getDefaultGeometry().getLocalName();

		DirectPosition minPoint = gc.getEnvelope().getLowerCorner();
		DirectPosition maxPoint = gc.getEnvelope().getUpperCorner();

		Coordinate minC = new Coordinate(minPoint.getCoordinates()[0], minPoint.getCoordinates()[1]);
		Coordinate maxC = new Coordinate(maxPoint.getCoordinates()[0], maxPoint.getCoordinates()[1]);

		Envelope env = new Envelope(minC, maxC);

		CoordinateReferenceSystem crs1 = fs1.getSchema().getDefaultGeometry().getCoordinateSystem();

		ReferencedEnvelope bbox = new ReferencedEnvelope(env, crs1);

		FilterFactory2 fac = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

		Filter bboxFilter = fac.bbox(fac.property(localGeom), bbox);

		return fs1.getFeatures(bboxFilter);

	}

	/**
	 * Mutates and returns the same dsProps. It adds one Property named "county" in category
	 * "location" for each id found, repeats included. Any failure in the lookup is logged and
	 * dsProps comes back unchanged.
	 */
	public static GISDatasetProperties addLocationProperties(GISDatasetProperties dsProps, DataStore origDS, IProgressMonitor pm) {

		List<String> ids = null;
		try {
			ids = findRegionsByBoundingBox(origDS, dsProps, pm);
		} catch (Exception e) {
			logger.error("Failed to find regions", e);
			return dsProps;
		}

		if (ids == null || ids.size() == 0) {
			logger.debug("No ids returned");
			return dsProps;
		}

		for (String id : ids) {
			logger.debug(id);
			dsProps.addProperty(new Property("county", id, "", "location"));
		}
		return dsProps;

	}

	/**
	 * ORs together one clause per feature of fc, each matching target features whose geomAttribute
	 * meets that feature's geometry. Example: a region collection of two polygons with geomType
	 * "Polygon" gives (intersects g1 and not touches g1) or (intersects g2 and not touches g2).
	 * The collection is iterated once and its iterator closed in either branch.
	 */
	public static Filter createFilterFromFeatureCollection(FeatureCollection fc, String geomAttribute, String geomType) {
		FilterFactory2 fac = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

		List<Filter> orList = new LinkedList<Filter>();
		FeatureIterator it = fc.features();

		// for polygons, features that only touch at the boundary are excluded
		if (geomType.equals("Polygon") || geomType.equals("MultiPolygon")) {
			try {
				while (it.hasNext()) {
					Feature f = it.next();
					Filter andFilter = fac.and(fac.intersects(fac.property(geomAttribute), fac.literal(f.getDefaultGeometry())),
							fac.not(fac.touches(fac.property(geomAttribute), fac.literal(f.getDefaultGeometry()))));
					orList.add(andFilter);
				}
			} finally {
				fc.close(it);
			}
		} else {

			try {
				while (it.hasNext()) {
					Feature f = it.next();
					Filter bboxFilter = fac.intersects(fac.property(geomAttribute), fac.literal(f.getDefaultGeometry()));
					orList.add(bboxFilter);
				}
			} finally {
				fc.close(it);
			}
		}
		return fac.or(orList);
	}

	/**
	 * Like the non-polygon branch of createFilterFromFeatureCollection, since "not disjoint" is
	 * the same spatial test as "intersects". Here the target attribute name is fixed at
	 * "the_geom".
	 */
	public static Filter createFilterFromFeatureCollectionNot(FeatureCollection fc) {
		String geomAttribute = "the_geom";
		logger.debug("FC CRS: " + fc.getSchema().getDefaultGeometry().getCoordinateSystem());

		FilterFactory2 fac = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

		List<Filter> orList = new LinkedList<Filter>();
		FeatureIterator it = fc.features();
		try {
			while (it.hasNext()) {
				Feature f = it.next();
				Filter bboxFilter = fac.not(fac.disjoint(fac.property(geomAttribute), fac.literal(f.getDefaultGeometry())));
				orList.add(bboxFilter);
			}
		} finally {
			fc.close(it);
		}
		return fac.or(orList);
	}

	/**
	 * Returns null when there is no region of interest, when it holds no regions, or when the
	 * layer itself shows a "regionOfInterest" dataset. Failures are logged and also return null,
	 * so callers cannot tell an error from the absence of a region. The layer's schema is read
	 * before these checks, so rlayer must be non-null.
	 */
	public static Filter createRoiFilter(RegionOfInterest rroi, GISMapLayer rlayer) {
		GeometryAttributeType geom = rlayer.getFeatureSource().getSchema().getDefaultGeometry();

		String geomAttribute = geom.getLocalName();
		String geomType = FeatureUtils.getGeomStr(geom);
		if (rroi == null || rroi.getNumberOfRegions() == 0 || rlayer.getDataset().getTypeId().equals("regionOfInterest"))
			return null;
		try {
			return createFilterFromLocation(rroi, geomAttribute, geomType);
		} catch (Exception e) {
			logger.error("Failed to create region of interest filter", e);
			return null;
		}

	}

	/**
	 * Loads every feature of the region's dataset into the filter; an IOException from loading
	 * propagates to the caller.
	 */
	public static Filter createFilterFromLocation(RegionOfInterest roi, String geomAtribute, String geomType) throws IOException {
		FeatureCollection fc = roi.getFeatureDataset().getFeatures();

		return createFilterFromFeatureCollection(fc, geomAtribute, geomType);
	}

	/**
	 * Both bounds are exclusive. Example: min 0, max 10 rejects 0 and 10 and accepts 5.
	 */
	public static Filter createRangeFilter(double min, double max, String fieldName) {
		FilterFactory2 fac = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

		return fac.and(fac.greater(fac.property(fieldName), fac.literal(min)), fac.less(fac.property(fieldName), fac.literal(max)));
	}

	/**
	 * Unlike createRangeFilter, an OGC between test includes both bounds, so 0 and 10 pass for min
	 * 0 and max 10.
	 */
	public static Filter createBetweenFilter(double min, double max, String fieldName) {
		FilterFactory2 fac = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
		return fac.between(fac.property(fieldName), fac.literal(min), fac.literal(max));
	}

	/**
	 * Builds a type with ft1's "the_geom" as its geometry, then ft1's other attributes, then ft2's
	 * other attributes; ft2's "the_geom" is dropped. Attributes are rebuilt from binding,
	 * nillability and restriction, with no default value or metadata.
	 */
	public static FeatureType combineFeatureTypes(FeatureType ft1, FeatureType ft2, String regionId1, String typeName) throws Exception {
		AttributeType[] atz1 = ft1.getAttributeTypes();

		List<String> keys1 = new ArrayList<String>();
		List<AttributeType> vals1 = new ArrayList<AttributeType>();

		FeatureTypeBuilder transposedTypeBuilder = null;
		GeometryAttributeType geomType = null;
		for (AttributeType at : atz1) {
			String ln = at.getLocalName();

			if (!ln.equals("the_geom")) {
				keys1.add(at.getLocalName());
				vals1.add(at);
			} else {
				geomType = (GeometryAttributeType) at;
			}
		}

		AttributeType[] atz2 = ft2.getAttributeTypes();

		List<String> keys2 = new ArrayList<String>();
		List<AttributeType> vals2 = new ArrayList<AttributeType>();

		for (AttributeType at : atz2) {
			String ln = at.getLocalName();

			if (!ln.equals("the_geom")) {
				keys2.add(at.getLocalName());
				vals2.add(at);
			}
		}

		// A name from ft2 that clashes with ft1 is cut to 8 characters and given "_1". Example:
		// "POPULATION" becomes "POPULATI_1" and "AREA" becomes "AREA_1". The new name is not
		// checked again against other names.
		for (int i = 0; i < keys2.size(); i++) {
			String key = keys2.get(i);
			if (keys1.contains(key)) {
				String q = "";
				if (key.length() <= 8) {
					q = key + "_1";
				} else {
					q = key.substring(0, 8) + "_1";
				}
				keys2.set(i, q);
			}
		}

		transposedTypeBuilder = FeatureTypeBuilder.newInstance(typeName);
		// The geometry goes in first, ahead of every other attribute.
		transposedTypeBuilder.addType(geomType);

		for (int i = 0; i < keys1.size(); i++) {
			String key = keys1.get(i);
			AttributeType at = vals1.get(i);
			transposedTypeBuilder.addType(AttributeTypeFactory.newAttributeType(key, at.getBinding(), at.isNillable(), at.getRestriction(), null, null));
		}

		for (int i = 0; i < keys2.size(); i++) {
			String key = keys2.get(i);
			AttributeType at = vals2.get(i);
			transposedTypeBuilder.addType(AttributeTypeFactory.newAttributeType(key, at.getBinding(), at.isNillable(), at.getRestriction(), null, null));
		}

		return transposedTypeBuilder.getFeatureType();
	}

	/**
	 * @return CRS Details: EPSG:9822 Alber Equal Area projection
	 */
	public static CoordinateReferenceSystem getAlberEqualAreaProj() {
		// Both failures are logged and fall through to return null, so callers must check for
		// null.
		try {
			return CRS.decode("EPSG:9822");
		} catch (NoSuchAuthorityCodeException e) {
			logger.error("Can't find EPSG:9822 - Alber Equal Area projection", e);
		} catch (FactoryException e) {
			logger.error("Can't find EPSG:9822 - Alber Equal Area projection", e);
		}

		return null;
	}

	/**
	 * @param geom
	 *            - Must have WGS84 projection
	 * @return area of the geometry transformed to EPSG:3005, or -1 if the transformation fails
	 */
	public static double getArea(Geometry geom) {

		// Stays -1 when any step below throws. Each failure is printed to standard error rather
		// than logged.
		double area = -1;
		try {
			CoordinateReferenceSystem WGS84 = DefaultGeographicCRS.WGS84;

			CoordinateReferenceSystem CscaleNAD83 = CRS.decode("EPSG:3005"); //$NON-NLS-1$
			// The operation is rebuilt on every call. WGS84 here is the longitude-first GeoTools
			// constant, so input coordinates must be in (lon, lat) order.
			CoordinateOperation operation = BasicFactories.getDefault().getCoordinateOperationFactory().createOperation(WGS84, CscaleNAD83);

			MathTransform mt = operation.getMathTransform();
			Geometry transformed = JTS.transform(geom, mt);

			// Area in the squared linear unit of the EPSG:3005 CRS.
			area = transformed.getArea();

		} catch (NoSuchAuthorityCodeException e) {
			e.printStackTrace();
		} catch (OperationNotFoundException e) {
			e.printStackTrace();
		} catch (FactoryException e) {
			e.printStackTrace();
		} catch (MismatchedDimensionException e) {
			e.printStackTrace();
		} catch (TransformException e) {
			e.printStackTrace();
		}
		return area;
	}

	/**
	 * Create a feature type with the fields of interest to user and the fields to support LM dataset within the db.
	 * 
	 * @param sd schema descriptor
	 * @return the created FeatureType
	 * @throws FeatureCreationException
	 *             If a feature cannot be created
	 */
	public static FeatureType createFeatureType(SchemaDescriptor sd) throws FeatureCreationException {

		// Delegates with no original type and no mapping.
		return createFeatureType(sd, null, null);
	}

	/**
	 * Create a feature type holding the lower-cased fields of the original feature type followed by the schema fields it does not
	 * already have.
	 * 
	 * @return the created FeatureType, or null if origFeatureType is null
	 */
	public static FeatureType createFeatureType(SchemaDescriptor sd, FeatureType origFeatureType) throws FeatureCreationException {
		// Returns before any schema lookup, so a missing schema is not reported in this case.
		if (origFeatureType == null) {
			return null;
		}

		Schema schema = null;
		try {
			schema = SchemaProvider.getSchema(sd);
		} catch (SchemaCreationException e) {
			logger.error("could not create schema", e);
			throw new FeatureCreationException("Could not create feature, schema not found", e);
		}

		// Only the first complex type of the schema is used; a schema with none fails at types[0].
		ComplexType[] types = schema.getComplexTypes();

		FeatureTypeBuilder builder = FeatureTypeBuilder.newInstance(types[0].getName());

		List<String> addedFields = new LinkedList<String>();
		// Original attributes come first, lower-cased with the English locale so the result does
		// not change with the default locale. Their names are recorded for the duplicate check
		// below.
		for (AttributeType origAt : origFeatureType.getAttributeTypes()) {
			String fieldName = origAt.getLocalName().toLowerCase(Locale.ENGLISH);
			builder.addType(AttributeTypeFactory.newAttributeType(fieldName, origAt.getBinding(), origAt.isNillable(), origAt.getRestriction(), null, null));
			addedFields.add(fieldName);
		}

		FeatureType schemaFt = null;
		try {
			schemaFt = GMLComplexTypes.createFeatureType(types[0]);
		} catch (SAXException e) {
			logger.error("Could not create a FeatureType from GML", e);
			throw new FeatureCreationException("Could not create feature type from schema", e);
		}

		// Schema fields are appended only when their stripped, lower-cased name is not already
		// present. Example: schema "maeviz.Occ_Type" becomes "occ_type" and is skipped if the
		// original had "OCC_TYPE". The schema geometry is always left out.
		for (AttributeType schemaAt : schemaFt.getAttributeTypes()) {
			if (schemaAt.getLocalName().equalsIgnoreCase("maeviz.the_geom")) {
				continue;
			}
			String name = schemaAt.getLocalName().toLowerCase(Locale.ENGLISH);
			// strip the prefix before the first '.'
			String fieldName = name.substring(name.indexOf(".") + 1);
			if (!addedFields.contains(fieldName)) {
				builder.addType(AttributeTypeFactory.newAttributeType(fieldName, schemaAt.getBinding(), schemaAt.isNillable(), schemaAt.getRestriction(), null, null));
			}
		}

		// A builder failure is printed, and null is returned instead of an exception.
		FeatureType ft = null;
		try {
			ft = builder.getFeatureType();
		} catch (SchemaException e) {
			e.printStackTrace();
		}
		return ft;
	}

	/**
	 * Create a feature type with the fields of interest to user and the fields to support LM dataset.
	 * 
	 * @param sd
	 *            schema descriptor
	 * @param origFeatureType
	 *            original feature type
	 * @param mapping
	 *            mapping from the original fields to the schema fields
	 * @return the created FeatureType
	 * @throws FeatureCreationException
	 *             If a feature cannot be created
	 */
	public static FeatureType createFeatureType(SchemaDescriptor sd, FeatureType origFeatureType, AttributeMap mapping) throws FeatureCreationException {

		String schemaId = sd.getId();
		Schema schema = null;
		try {
			schema = SchemaProvider.getSchema(sd);
		} catch (SchemaCreationException e) {
			logger.error("could not create schema", e);
			throw new FeatureCreationException("Could not create feature, schema not found", e);
		}

		// Only the first complex type is used, as in the two-argument version.
		ComplexType[] types = schema.getComplexTypes();

		// figure out if we have the data existing from mapping the user wants
		Element[] elements = types[0].getChildElements();

		// Holds positions of child elements prefixed "maeviz." other than the geometry; these are
		// the schema fields the mapping may fill.
		ArrayList<Integer> remainingElementMappingIndexes = new ArrayList<Integer>();
		for (int i = 0; i < elements.length; i++) {
			Element elem = elements[i];
			String name = elem.getName();
			if (name.startsWith("maeviz.")) {
				// the_geom & guid will be added later
				if (!name.startsWith("maeviz.the_geom")) {
					remainingElementMappingIndexes.add(i);
				}

			}
		}

		// Starts as every original attribute name. Names are removed as they are placed, and
		// whatever is left is appended at the end, so original fields are kept. The "guid" check
		// is exact and case-sensitive.
		List<String> missingFields = new LinkedList<String>();
		boolean idAttExists = false;
		if (origFeatureType != null) {
			for (AttributeType origAt : origFeatureType.getAttributeTypes()) {
				String ln = origAt.getLocalName();
				if (ln.equals("guid")) {
					idAttExists = true;
				}
				missingFields.add(ln);
			}
		}

		FeatureTypeBuilder builder = FeatureTypeBuilder.newInstance(types[0].getName());
		// The original geometry goes first and is taken off the leftovers so it is not added
		// twice.
		if (origFeatureType != null) {
			builder.addType(origFeatureType.getDefaultGeometry());
			missingFields.remove(origFeatureType.getDefaultGeometry().getLocalName());
		}

		// Each schema field takes its name from the schema but its binding, nillability and
		// restriction from the original field the mapping names as its source. Example:
		// "maeviz.struct_typ" mapped from "STYPE" gives "struct_typ" with STYPE's type, and STYPE
		// is not appended again. Unmapped fields are logged and skipped, and with a null mapping
		// no schema field is added.
		for (Integer index : remainingElementMappingIndexes) {
			Element elem = elements[index.intValue()];
			String type = elem.getName();
			// strip the prefix before the first '.'
			String fieldName = type.substring(type.indexOf(".") + 1);

			if (mapping != null) {
				Mapping map = mapping.findMapByTo(fieldName);
				if (map == null) {
					logger.error("null mapto for " + fieldName);
					continue;
				} else {

					// When a mapping is given, origFeatureType must be non-null and must contain
					// the mapped source field.
					AttributeType at = origFeatureType.getAttributeType(map.getFrom());

					builder.addType(AttributeTypeFactory.newAttributeType(fieldName, at.getBinding(), at.isNillable(), at.getRestriction(), null, null));

					missingFields.remove(map.getFrom());
				}

			}
		}
		// A String "guid" of length 36 is added only when the original lacks one; an existing guid
		// instead comes through the leftovers.
		if (!idAttExists) {
			builder.addType(AttributeTypeFactory.newAttributeType("guid", String.class, true, 36));
		}
		if (origFeatureType != null) {
			for (String fieldName : missingFields) {
				builder.addType(origFeatureType.getAttributeType(fieldName));
			}
		}

		// As in the two-argument version, a builder failure is printed and null returned.
		FeatureType ft = null;
		try {
			ft = builder.getFeatureType();
		} catch (SchemaException e1) {
			e1.printStackTrace();
		}
		return ft;

	}

	/**
	 * Create a feature type with the fields of interest to user and the fields to support LM dataset within the db.
	 * 
	 * @param schemaId
	 * @param LMFd
	 * @return createdFeatureType
	 * @throws FeatureCreationException
	 * @throws SchemaCreationException
	 */
	public static FeatureType createFeatureType(String schemaId, FeatureType LMFd) throws FeatureCreationException, SchemaCreationException {

		// A failed descriptor lookup propagates as SchemaCreationException, unwrapped.
		SchemaDescriptor sd = SchemaProvider.getSchemaDescriptor(schemaId);

		return DatasetUtils.createFeatureType(sd, LMFd);
	}

	public static FeatureType createFeatureType(String schemaId, FeatureType LMFd, AttributeMap mapping) throws FeatureCreationException, SchemaCreationException {

		// Looks up the descriptor by id and delegates; lookup failures propagate unwrapped.
		SchemaDescriptor sd = SchemaProvider.getSchemaDescriptor(schemaId);

		return DatasetUtils.createFeatureType(sd, LMFd, mapping);

	}

	public static FeatureType createFeatureType(String schemaId) throws FeatureCreationException, SchemaCreationException {
		// Looks up the descriptor by id and delegates to the single-descriptor version.
		SchemaDescriptor sd = SchemaProvider.getSchemaDescriptor(schemaId);
		return DatasetUtils.createFeatureType(sd);
	}

	/**
	 * Retrieve the attributes (AttributeType) of the schema where the attributes of the dataset are associated with
	 * 
	 * @param LMDataset
	 * @param includeGeomNecessary whether to include the default geometry attribute
	 * @param includeIdNecessary whether to include the guid attribute
	 * @return the selected attributes
	 */
	public static List<AttributeType> getFieldsFromDataset(FeatureDataset LMDataset, boolean includeGeomNecessary, boolean includeIdNecessary) {

		// Keeps schema order. The geometry is matched by the default geometry's name and the id by
		// the exact name "guid".
		FeatureType LMFt = LMDataset.getSchema();

		AttributeType[] LMAttributes = LMFt.getAttributeTypes();

		String geomColumnName = LMFt.getDefaultGeometry().getLocalName();

		List<AttributeType> fieldsOfSchema = new LinkedList<AttributeType>();

		for (int i = 0; i < LMAttributes.length; i++) {
			AttributeType lm_at = LMAttributes[i];
			if (!includeGeomNecessary && lm_at.getLocalName().equals(geomColumnName)) {
				continue;
			}
			if (!includeIdNecessary && lm_at.getLocalName().equals("guid")) {
				continue;
			}

			fieldsOfSchema.add(lm_at);
		}
		return fieldsOfSchema;
	}

	/**
	 * Returns the attributes whose name equals the default geometry's name.
	 */
	public static List<AttributeType> getGeomFromDataset(FeatureDataset LMDataset) {
		FeatureType LMFt = LMDataset.getSchema();

		AttributeType[] LMAttributes = LMFt.getAttributeTypes();

		String geomColumnName = LMFt.getDefaultGeometry().getLocalName();

		List<AttributeType> geomList = new LinkedList<AttributeType>();

		for (int i = 0; i < LMAttributes.length; i++) {
			AttributeType lm_at = LMAttributes[i];
			if (lm_at.getLocalName().equals(geomColumnName)) {
				geomList.add(lm_at);
			}
		}
		return geomList;
	}

	public static List<AttributeType> getFieldsFromDataset(FeatureDataset LMDataset) {
		// Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
		// UnsupportedOperationException.
		return Arrays.asList(LMDataset.getSchema().getAttributeTypes());

	}

	/**
	 * Builds attributes from the first complex type of the schema, with names lower-cased and
	 * stripped of their prefix. Lengths come from standard metadata when present, otherwise from
	 * type defaults. A full feature type is built to validate the set before its attributes are
	 * returned, and builder failures are wrapped in FeatureCreationException.
	 */
	public static List<AttributeType> getFieldsFromSchema(String typeId, boolean includeGeomNecessary, boolean includeIdNecessary) throws FeatureCreationException {

		Schema schema = null;
		try {
			SchemaDescriptor sd = SchemaProvider.getSchemaDescriptor(typeId);
			schema = SchemaProvider.getSchema(sd);
		} catch (SchemaCreationException e) {

			throw new FeatureCreationException("Could not create feature, schema not found", e);
		}

		ComplexType[] types = schema.getComplexTypes();

		FeatureTypeBuilder builder = FeatureTypeBuilder.newInstance(types[0].getName());

		FeatureType schemaFt = null;
		try {
			schemaFt = GMLComplexTypes.createFeatureType(types[0]);
		} catch (SAXException e1) {
			logger.error("Could not create a FeatureType from GML", e1);
			throw new FeatureCreationException("Could not create feature type from schema", e1);
		}
		Metadata fieldsMd = MetadataFactory.getStandardMetadataForSchema(typeId);
		for (AttributeType schemaAt : schemaFt.getAttributeTypes()) {
			String fieldName = schemaAt.getLocalName().toLowerCase(Locale.ENGLISH);

			// Stripping happens before the geometry test, so "maeviz.the_geom" is caught as
			// "the_geom".
			fieldName = fieldName.substring(fieldName.indexOf(".") + 1);

			if (!includeGeomNecessary && fieldName.equals("the_geom")) {
				continue;
			}
			Class type = schemaAt.getBinding();
			boolean nillable = schemaAt.isNillable();
			AttributeType synAt = null;

			// A length of -1 means the metadata gives no length for this field.
			int length = MetadataUtil.getTableMetadataFieldLength(fieldsMd, fieldName);

			if (fieldsMd != null && length != -1) {
				synAt = AttributeTypeFactory.newAttributeType(fieldName, type, nillable, length);
			} else {

				// Without a metadata length, Double and String fields get the GISConstants default
				// lengths and any other type keeps the schema restriction.
				if (type.equals(Double.class)) {
					synAt = AttributeTypeFactory.newAttributeType(fieldName, type, nillable, GISConstants.DOUBLE_TYPE_DEFAULT_LENGTH);
				} else if (type.equals(String.class)) {
					synAt = AttributeTypeFactory.newAttributeType(fieldName, type, nillable, GISConstants.STRING_TYPE_DEFAULT_LENGTH);
				} else {

					synAt = AttributeTypeFactory.newAttributeType(fieldName, type, nillable, schemaAt.getRestriction(), null, null);

				}
			}

			builder.addType(synAt);
		}
		// The "guid" id field, String with length 36, is added at the end only when asked for.
		if (includeIdNecessary)
			builder.addType(AttributeTypeFactory.newAttributeType("guid", String.class, true, 36));

		FeatureType ft = null;
		try {
			ft = builder.getFeatureType();
		} catch (SchemaException e) {
			logger.error("Could not create new FeatureType", e);
			throw new FeatureCreationException("Could not create new feature type", e);
		}

		return Arrays.asList(ft.getAttributeTypes());
	}

	/**
	 * Every column is typed as String whatever its contents, in the order the table model lists
	 * its field ids.
	 */
	public static List<AttributeType> getFieldsFromDataset(TableDataset LMDataset) {
		List<String> fieldsOfSchema = LMDataset.getTableDataModel().getFieldIds();
		List<AttributeType> fieldTypes = new ArrayList<AttributeType>(fieldsOfSchema.size());
		for (String col : fieldsOfSchema) {
			fieldTypes.add(AttributeTypeFactory.newAttributeType(col, String.class));
		}

		return fieldTypes;
	}

	/**
	 * Each map needs "field_name" and a fully qualified class name in "field_type". A type whose
	 * class cannot be loaded is logged and that entry skipped.
	 */
	public static List<AttributeType> getFieldsFromFieldList(List<Map<String, String>> fields) {
		List<AttributeType> attLst = new LinkedList<AttributeType>();
		for (Map<String, String> atMap : fields) {
			String field_name = atMap.get("field_name");
			String field_type = atMap.get("field_type");

			// parseBoolean yields false for a missing value or anything other than "true" in any
			// case.
			boolean nillable = Boolean.parseBoolean(atMap.get("nillable"));

			Class typeClass = null;
			try {
				typeClass = Class.forName(field_type);
			} catch (ClassNotFoundException e) {
				logger.error("Couldn't find a class with the typename," + field_type, e);
				continue;
			}
			try {
				// A missing or non-numeric length makes parseInt throw NumberFormatException, and
				// the attribute is then built without a length. Example: field_type
				// "java.lang.Double" with length "x" gives a Double attribute with no length.
				int fieldLength = Integer.parseInt(atMap.get("length"));
				attLst.add(AttributeTypeFactory.newAttributeType(field_name, typeClass, nillable, fieldLength));
			} catch (NumberFormatException e) {
				logger.debug("Attribute of a field (AttributeType) don't have length");
				attLst.add(AttributeTypeFactory.newAttributeType(field_name, typeClass, nillable));
			}

		}
		return attLst;
	}

	public static FeatureType createFeatureTypeFromList(List<AttributeType> attLst, String FTName) throws SchemaException {
		AttributeType[] fieldsOfSchema = attLst.toArray(new AttributeType[attLst.size()]);

		// Create a new FeatureType using FTBuilder
		FeatureTypeBuilder builder = FeatureTypeBuilder.newInstance(FTName);

		for (AttributeType at : fieldsOfSchema) {
			// Attributes the builder already contains are skipped rather than added twice; a
			// SchemaException from building propagates.
			if (!builder.contains(at)) {
				builder.addType(at);
			}
		}
		return builder.getFeatureType();
	}

	/**
	 * Produces one column per distinct local name, in first-seen order, and no rows. Example:
	 * names [a, b, a] give columns a and b.
	 */
	public static DefaultTableModel createTableModelFromList(List<AttributeType> attLst) {
		List<String> colNames = new LinkedList<String>();

		for (AttributeType at : attLst) {
			String name = at.getLocalName();
			if (!colNames.contains(name)) {
				colNames.add(name);
			}
		}
		DefaultTableModel tdm = new DefaultTableModel();

		for (String colName : colNames) {
			tdm.addColumn(colName);

		}
		return tdm;
	}

	/**
	 * A null dataset writes nothing. Otherwise a child element called name is added, and the
	 * dataset id's own element is nested inside it.
	 */
	public static void addDatasetProperty(org.dom4j.Element element, String name, Dataset val) {
		if (val != null) {
			org.dom4j.Element pelem = element.addElement(name);
			DatasetId datasetId = val.getDataId();
			org.dom4j.Element datasetElem = datasetId.asElement();
			pelem.add(datasetElem);
		}
	}

	/**
	 * A null property name returns a NullDataset, while a missing element returns plain null, so
	 * callers can tell the two apart.
	 */
	public static Dataset readDatasetProperty(org.dom4j.Element panel, String property) {
		if (property == null) {
			logger.error("Requested a null property when initializing datasets");
			return new NullDataset();
		}
		org.dom4j.Element propertyElem = panel.element(property);
		if (propertyElem == null) {
			return null;
		}

		DatasetId dataId = new DatasetId();
		// Reads the nested "dataset-id" element, which addDatasetProperty places under the
		// property element.
		dataId.initializeFromElement(propertyElem.element("dataset-id"));

		// Get full dataset
		DatasetResultTask task = Registry.getInstance().findDataset(dataId);

		// Blocks the calling thread until the registry lookup job ends, then returns whatever
		// dataset the task holds.
		TaskManager.getInstance().launchJobAndWait(task, "Retrieving dataset");
		return task.getDataset();
	}

	public static CoordinateReferenceSystem getMaevizDefaultCRS() {
		// Both failures are printed and fall through to return null.
		try {
			return CRS.decode("EPSG:4326");
		} catch (NoSuchAuthorityCodeException e) {
			e.printStackTrace();
		} catch (FactoryException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static int guessIndexMaxDepth(int size) {
		// Sizes above 250000 get a fixed depth of 13. Smaller sizes count how many doublings of i
		// from 1 keep 4i below size. Example: size 100 counts i = 1, 2, 4, 8, 16 (4i = 64 < 100)
		// and stops at 32 (128), giving 5. A size of 4 or less, zero or negative gives 0.
		int maxDepth = 0;

		// See if very large
		if (size > 250000) {
			maxDepth = 13;
		} else {

			// one level more each time size doubles
			for (int i = 1; i * 4 < size; i = i * 2) {
				maxDepth++;
			}
		}

		logger.debug("Spatial Index Depth: " + maxDepth);
		return maxDepth;
	}

}
