/*
 * Answers the same state and county queries as the database version from files packaged in the
 * ncsa.gis.location.us bundle, so no connection is involved and both connection methods report
 * true. The lists come from CSV resources, read one record per line after a header, and give
 * objects without datasets. Single lookups filter a shapefile on its FIPS column, pass the first
 * match to getFeature to split it into polygon features, and wrap those features in a dataset
 * through LocationUtils. Every file is resolved through Platform.getBundle, so this class must run
 * inside an Eclipse platform where that bundle is installed.
 */
package ncsa.gis.location.utils;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import ncsa.gis.location.us.County;
import ncsa.gis.location.us.State;
import ncsa.gis.util.LocationUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory;

public class LocalFileLocationUtils implements USALocationUtils {
    /**
     * Paths are relative to the bundle root and are resolved with Bundle.getResource.
     */
    private static final String SHAPEFILE_COUNTY = "regionShapefile/county-annual.shp";
    private static final String CSV_COUNTY = "regionCode/listCounty.csv";
    private static final String SHAPEFILE_STATE = "regionShapefile/state-annual.shp";
    private static final String CSV_STATE = "regionCode/listState.csv";

    private final static Logger logger = Logger.getLogger(UsaUtils.class);

    public LocalFileLocationUtils() {
    };

    @Override
    public boolean isConnected() {
        return true;
    };

    @Override
    public boolean connect() {
        return true;
    };

    @Override
    public List<State> getStates() throws Exception {
        List<State> list = new LinkedList<State>();
        BufferedReader bReader = openResource(CSV_STATE);
        try {
            // first line is the header
            String line = bReader.readLine();
            while ((line = bReader.readLine()) != null) {
                // StringTokenizer treats consecutive commas as one separator, so an empty field
                // shifts later columns left, and a line with fewer than three fields throws
                // NoSuchElementException.
                StringTokenizer stringTokenizer = new StringTokenizer(line, ","); //$NON-NLS-1$
                // Fields are read in order as FIPS code, name and abbreviation; any further fields
                // are ignored.
                String fipsCode = stringTokenizer.nextToken();
                String stateName = stringTokenizer.nextToken();
                String abbreviation = stringTokenizer.nextToken();
                State state = new State(fipsCode, stateName, abbreviation, null);
                list.add(state);
            }
        }
        finally {
            bReader.close();
        }
        return list;
    };

    @Override
    public State getState(String fipsCode) throws Exception {
        // The state shapefile must hold a feature whose StateFips matches the code, because
        // getFeature returns null otherwise and the attribute reads below need that feature.
        FeatureCollection fRet = createFeatureCollection(fipsCode,
                                                         SHAPEFILE_STATE,
                                                         "StateFips"); //$NON-NLS-1$
        FeatureCollection temp = FeatureCollections.newCollection();
        FeatureType featureType = createFeatureType();
        Feature feat = getFeature(fRet, temp);
        // Name and abbreviation come from the first matching feature's StateName and State
        // attributes, while the dataset holds the polygons collected in temp.
        String stateName = (String) feat.getAttribute("StateName"); //$NON-NLS-1$
        String abbreviation = (String) feat.getAttribute("State"); //$NON-NLS-1$
        return new State(fipsCode, stateName, abbreviation, LocationUtils.createFeatureDataset(temp));
    };

    public List<County> getCounties() throws Exception {
        return null;
    }

    @Override
    public List<County> getCounties(String state) throws Exception {
        List<County> countyList = new LinkedList<County>();
        BufferedReader bReader = openResource(CSV_COUNTY);
        try {
            // first line is the header
            String line = bReader.readLine();
            while ((line = bReader.readLine()) != null) {
                StringTokenizer stringTokenizer = new StringTokenizer(line, ","); //$NON-NLS-1$
                String fipsCode = stringTokenizer.nextToken();
                String name = stringTokenizer.nextToken();
                // Counties are selected by code prefix: for state "17", county "17031" matches and
                // "18001" does not, but a one-digit prefix "1" would match both.
                if (fipsCode.startsWith(state)) {
                    County county = new County(fipsCode, name, null);
                    countyList.add(county);
                }

            }
        }
        finally {
            bReader.close();
        }
        return countyList;
    };

    @Override
    public County getCounty(String fipsCode) throws Exception {
        // Follows the same path as getState against the county shapefile's ctyFips column, and
        // takes the name from the NAME attribute.
        FeatureCollection fRet = createFeatureCollection(fipsCode,
                                                         SHAPEFILE_COUNTY,
                                                         "ctyFips"); //$NON-NLS-1$
        FeatureCollection temp = FeatureCollections.newCollection();
        Feature feat = getFeature(fRet, temp);
        String name = (String) feat.getAttribute("NAME"); //$NON-NLS-1$
        return new County(fipsCode, name, LocationUtils.createFeatureDataset(temp));
    };

    /**
     * Splits the geometry of the first feature into polygon features added to
     * temp and returns that feature, or null if there is none.
     */
    private Feature getFeature(FeatureCollection features, FeatureCollection temp)
        throws SchemaException, IllegalAttributeException {
        Feature returnFeature = null;
        FeatureIterator iter = features.features();
        FeatureType featureType = createFeatureType();
        try {
            // Only the first feature is used, so two features with the same code still yield one
            // result.
            if (iter.hasNext()) {
                Feature feat = iter.next();
                Geometry geometry = (Geometry) feat.getAttribute("the_geom"); //$NON-NLS-1$
                // A multipolygon is split so each part becomes its own polygon feature, e.g. three
                // parts add three features to temp; any other geometry is added as it is.
                if (geometry instanceof MultiPolygon) {
                    MultiPolygon mPolygon = (MultiPolygon) geometry;
                    for (int i = 0; i < mPolygon.getNumGeometries(); i++) {
                        Feature newFeature = featureType.create(new Object[] { mPolygon.getGeometryN(i) });
                        temp.add(newFeature);
                    }
                }
                else {
                    Feature newFeature = featureType.create(new Object[] { geometry });
                    temp.add(newFeature);
                }
                returnFeature = feat;
            }
        }
        finally {
            // Closing through the collection releases the iterator even when feature creation
            // throws.
            features.close(iter);
        }
        return returnFeature;
    }

    private FeatureCollection createFeatureCollection(String fipsCode,
                                                      String shapefileName,
                                                      String fipsColumnName)
        throws MalformedURLException, IOException {
        URL shapefileURL = Platform.getBundle("ncsa.gis.location.us").getResource(shapefileName);
        // Each call opens a new indexed datastore on the shapefile found in the bundle.
        IndexedShapefileDataStore ds = new IndexedShapefileDataStore(shapefileURL);
        FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory(GeoTools.getDefaultHints());
        // With matchCase false the column value is compared to fipsCode ignoring case.
        Filter filter = filterFactory.equal(filterFactory.property(fipsColumnName),
                                            filterFactory.literal(fipsCode), false);
        return ds.getFeatureSource().getFeatures(filter);
    }

    private FeatureType createFeatureType() throws SchemaException {
        FeatureTypeBuilder ftb = FeatureTypeBuilder.newInstance("region"); //$NON-NLS-1$
        // Unlike the database version, no coordinate reference system is attached to the_geom.
        ftb.addType(AttributeTypeFactory.newAttributeType("the_geom", Polygon.class)); //$NON-NLS-1$ //$NON-NLS-2$
        return ftb.getFeatureType();
    }

    private BufferedReader openResource(String fileName) throws IOException {
        URL csvURL = Platform.getBundle("ncsa.gis.location.us").getResource(fileName);
        // The caller owns the reader and must close it, as getStates and getCounties do in their
        // finally blocks; bytes are decoded with the platform default charset.
        InputStream iStream = csvURL.openStream();
        return new BufferedReader(new InputStreamReader(iStream));
    }

}
