/*
 * Looks up U.S. states and counties, either as plain lists or as State and County objects carrying
 * boundary polygons, from a PostGIS database or from the CSV and shapefile resources of the
 * ncsa.gis.location.us bundle. The static postGISConnected flag is set only by
 * testPostGISConnection, and getState and getCounty read it to pick their source, so that test
 * must run before the database path can be chosen. Each database method opens its own JDBC
 * connection and closes it in finally. The shapefile methods query an indexed shapefile with a
 * FIPS equality filter. Both geometry paths collect polygons into a FeatureCollection, which
 * createFeatureDataset wraps with the boundary style as a FeatureDataset.
 */
package ncsa.gis.location.utils;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import ncsa.gis.Messages;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.location.us.County;
import ncsa.gis.location.us.State;
import ncsa.tools.common.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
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
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.SLDParser;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.StyleFactoryFinder;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory;
import org.osgi.framework.Bundle;

/**
 * Provide methods related geographic location objects based on a PostGIS
 * database or on the shapefiles and CSV files of the location bundle.
 * <p>
 * The selection of the methods depends on the postGISConnected variable.
 */
public class LocationUtils2 {
	// log4j initialization
	private final static Logger logger = Logger.getLogger(UsaUtils.class);

	/**
	 * Static, so one successful test switches every instance to PostGIS. It stays false, meaning
	 * the shapefile path, until testPostGISConnection succeeds.
	 */
	private static boolean postGISConnected = false;

	// ---------- the postgis connection variables
	private final static String LOCATION_HOST = "location-db.example";
	/**
	 * The user and password come from the system properties ncsa.gis.location.user and
	 * ncsa.gis.location.password, the built-in account by default. Every method that opens a
	 * connection passes them to getConnection beside the JDBC URL, which holds neither.
	 */
	private final static String LOCATION_PORT = "5432";
	private final static String LOCATION_DB = "postgis";
	private final static String LOCATION_USER = System.getProperty(
			"ncsa.gis.location.user", "DB_USER");
	private final static String LOCATION_PASSWORD = System.getProperty(
			"ncsa.gis.location.password", "DB_PASSWORD");
	// DB connection string
	private final static String LOCATION_URL = "jdbc:postgresql://"
			+ LOCATION_HOST + ":" + LOCATION_PORT + "/" + LOCATION_DB;

	/**
	 * Opens a connection only to probe the database and closes it at once. A missing driver and a
	 * refused connection are both logged and reset the shared flag to false, so a later failure
	 * switches callers back to the shapefiles.
	 */
	public boolean testPostGISConnection() {
		String url = LOCATION_URL;
		Connection connection = null;
		try {
			// load postgis driver
			Class.forName("org.postgresql.Driver");
			connection = DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD);
		} catch (SQLException e) {
			logger.error("Fail to connect postgis server", e);
			postGISConnected = false;
			return postGISConnected;
		} catch (ClassNotFoundException e) {
			logger.error("Fail to connect postgis server", e);
			postGISConnected = false;
			return postGISConnected;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				// do nothing
			}
		}

		// Reached only when the driver loaded and getConnection returned without throwing.
		postGISConnected = true;
		return postGISConnected;
	}

	// return all states in USA from the PostGIS database
	public List<State> getStatesFromPostGIS() {
		// Any failure is logged and swallowed. The caller then gets the states read so far, or an
		// empty list, never null.
		String url = LOCATION_URL;
		List<State> list = new LinkedList<State>();
		Connection connection = null;
		ResultSet resultSet = null;

		try {
			// load postgis driver
			Class.forName("org.postgresql.Driver");
			connection = DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD);
			StringBuilder builder = new StringBuilder();
			// DISTINCT collapses rows that repeat the same state, so each state appears once even
			// if the table holds several rows for it.
			builder.append("SELECT DISTINCT statefips, state, statename FROM stategencon");
			PreparedStatement ps = connection.prepareStatement(builder
					.toString());
			resultSet = ps.executeQuery();
			while (resultSet.next()) {
				String stateFips = resultSet.getString(1);
				String stateCode = resultSet.getString(2);
				String stateName = resultSet.getString(3);
				// The query returns the code before the name, but the State constructor takes the
				// name second and the code third, hence the swapped order here.
				list.add(new State(stateFips, stateName, stateCode, null));
			}
		} catch (Throwable e) {
			logger.error(ExceptionUtils.getFormattedErrorString(
					"Failed in getStatesFromPostGIS", e));
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}

				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				// do nothing
			}
		}

		return list;
	}

	// return all states in USA from CSV file coded
	public List<State> getStatesFromCSV() {
		// Unlike getStatesFromPostGIS, this returns null rather than an empty list when the
		// resource cannot be read.
		Bundle webRootPlugin = Platform
				.getBundle("ncsa.gis.location.us");
		URL url = webRootPlugin
				.getResource("regionCode/listState.csv");

		List<State> list = new LinkedList<State>();
		BufferedReader reader = null;
		try {
			InputStream is = url.openStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			// skip the header
			reader.readLine();
			while ((line = reader.readLine()) != null) {
				// Each line must hold fips, name, code in that order. For example
				// "06,California,CA" gives fips "06", name "California", code "CA".
				// StringTokenizer drops empty fields, so a blank field shifts the later values
				// left. A line with fewer than three tokens throws NoSuchElementException, which
				// the IOException handler does not catch.
				StringTokenizer strokenizer = new StringTokenizer(line, ",");
				String stateFips = strokenizer.nextToken();
				String stateName = strokenizer.nextToken();
				String stateCode = strokenizer.nextToken();
				list.add(new State(stateFips, stateName, stateCode, null));
			}
		} catch (IOException e) {
			logger.error(ExceptionUtils.getFormattedErrorString(
					"Failed in getStatesFromCSV", e));
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
		return list;
	}

	/**
	 * The source is chosen by the static flag, so the result depends on whether
	 * testPostGISConnection last succeeded.
	 */
	public State getState(String stateFips) throws Exception {
		return postGISConnected ? getStateFromPostGIS(stateFips)
				: getStateFromShapefile(stateFips);
	}

	public State getStateFromPostGIS(String stateFips) throws Exception {
		WKTReader wktReader = new WKTReader();
		FeatureCollection fc = FeatureCollections
				.newCollection();
		// Each boundary feature has a single non-null Polygon attribute named the_geom in WGS84. A
		// MultiPolygon value therefore has to be reduced to or split into polygons before create.
		FeatureTypeBuilder builder = FeatureTypeBuilder.newInstance("region");
		builder.addType(AttributeTypeFactory.newAttributeType("the_geom",
				Polygon.class, false, null, null,
				DefaultGeographicCRS.WGS84));
		FeatureType featureType = builder.getFeatureType();
		String url = LOCATION_URL;
		String sfips = null, scode = null, sname = null;
		Connection connection = null;
		ResultSet resultSet = null;

		try {
			// load postgis driver
			Class.forName("org.postgresql.Driver");
			connection = DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD);
			StringBuilder builder2 = new StringBuilder();
			// The columns are read by position: 1 is the WKT geometry, 2 the FIPS code, 3 the
			// state code and 4 the state name. Reordering the SELECT means changing the getString
			// indexes below.
			builder2.append("SELECT ASTEXT(the_geom) as the_geom")
					.append(", statefips, state, statename")
					.append(", SRID(the_geom)")
					.append(" FROM stategencon WHERE statefips = ?");
			PreparedStatement ps = connection.prepareStatement(builder2
					.toString());
			ps.setString(1, stateFips);
			resultSet = ps.executeQuery();
			// Every matching row adds one feature, and the scalar fields keep the values of the
			// last row. With no rows the State gets null fips, code and name and an empty
			// collection.
			while (resultSet.next()) {
				String geometryWKT = resultSet.getString(1);
				Geometry geometry = wktReader.read(geometryWKT);
				// only the first part of a multi-polygon is kept
				Geometry newGeom = geometry.getGeometryN(0);
				sfips = resultSet.getString(2);
				scode = resultSet.getString(3);
				sname = resultSet.getString(4);

				fc.add(featureType.create(new Object[] { newGeom }));
			}
		} catch (Throwable e) {
			// Any failure, a WKT parse error included, is logged and passed on to the caller.
			logger.error(ExceptionUtils.getFormattedErrorString(
					"Failed in getStateFromPostGIS: " + stateFips, e));
			// Unlike the county lookup, every failure here reaches the caller as an exception
			// instead of a null result.
			throw new Exception("Failed in getStateFromPostGIS: " + stateFips, e);
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}

				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				// do nothing
			}
		}
		// createFeatureDataset returns null if building the dataset fails, so the State can carry
		// a null dataset.
		return new State(sfips, sname, scode, createFeatureDataset(fc));
	}

	/**
	 * Reads the bundled state shapefile and keeps only the first feature whose StateFips equals
	 * the argument, compared without case. With no match, the name and code stay empty strings and
	 * the dataset wraps an empty collection. The returned fips is always the argument itself, not
	 * a value read from the file.
	 */
	public State getStateFromShapefile(String stateFips) throws Exception {
		Bundle webRootPlugin = Platform
				.getBundle("ncsa.gis.location.us");
		URL url = webRootPlugin
				.getResource("regionShapefile/state-annual.shp");
		FeatureCollection featureCollection = FeatureCollections
				.newCollection();

		FeatureTypeBuilder builder = FeatureTypeBuilder.newInstance("region");
		builder.addType(AttributeTypeFactory.newAttributeType("the_geom",
				Polygon.class));
		FeatureType featureType = builder.getFeatureType();

		IndexedShapefileDataStore dataStore = new IndexedShapefileDataStore(url);
		FilterFactory ff = CommonFactoryFinder
				.getFilterFactory(GeoTools.getDefaultHints());
		FeatureSource fs = dataStore
				.getFeatureSource();
		Filter filter = ff.equal(ff.property("StateFips"),
				ff.literal(stateFips), false);
		FeatureCollection geographicalFc = fs.getFeatures(filter);
		FeatureIterator iter = geographicalFc.features();
		String name = "";
		String state = "";
		try {
			if (iter.hasNext()) {
				Feature feature = iter.next();
				Geometry value = (Geometry) feature.getAttribute("the_geom");

				// Splitting the parts keeps every piece of the boundary, because the feature type
				// accepts only single polygons.
				if (value instanceof MultiPolygon) {
					MultiPolygon mp = (MultiPolygon) value;
					for (int i = 0; i < mp.getNumGeometries(); i++) {
						// add each part of the multi-polygon as its own feature
						featureCollection.add(featureType.create(new Object[] { mp.getGeometryN(i) }));
					}
				} else {
					featureCollection.add(featureType.create(new Object[] { value }));
				}
				name = (String) feature.getAttribute("StateName");
				state = (String) feature.getAttribute("State");
			}

		} finally {
			// Closing through the collection releases the shapefile reader behind the iterator,
			// even if reading a feature threw.
			geographicalFc.close(iter);
		}

		return new State(stateFips, name, state, createFeatureDataset(featureCollection));
	}

	/**
	 * Filters on the state column with the value given. In contrast, getCountiesFromCSV matches on
	 * a state FIPS prefix. Errors are logged and give a partial or empty list.
	 */
	public List<County> getCountiesFromPostGIS(String state) {
		String url = LOCATION_URL;
		List<County> list = new LinkedList<County>();
		Connection connection = null;
		ResultSet resultSet = null;

		try {
			// load postgis driver
			Class.forName("org.postgresql.Driver");
			connection = DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD);
			StringBuilder builder = new StringBuilder();
			builder.append(
					"SELECT DISTINCT ctyfips, name FROM countygencon WHERE state = ?");
			PreparedStatement ps = connection.prepareStatement(builder
					.toString());
			ps.setString(1, state);
			resultSet = ps.executeQuery();
			while (resultSet.next()) {
				String countyFips = resultSet.getString(1);
				String countyName = resultSet.getString(2);
				list.add(new County(countyFips, countyName, null));
			}
		} catch (Throwable e) {
			logger.error(ExceptionUtils.getFormattedErrorString(
					"Failed in getCountiesFromPostGIS: " + state, e));
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}

				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				// do nothing
			}
		}

		return list;
	}

	public List<County> getCountiesFromCSV(String stateFips) {
		Bundle webRootPlugin = Platform
				.getBundle("ncsa.gis.location.us");
		URL url = webRootPlugin.getResource("regionCode/listCounty.csv");

		List<County> list = new LinkedList<County>();
		BufferedReader reader = null;
		try {
			InputStream is = url.openStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			// skip the header
			reader.readLine();

			while ((line = reader.readLine()) != null) {
				StringTokenizer strokenizer = new StringTokenizer(line, ",");
				String countyFips = strokenizer.nextToken();
				String countyName = strokenizer.nextToken();
				// A plain prefix test. For example, stateFips "17" keeps county "17031" and skips
				// "18001". A shorter argument such as "1" would keep the counties of every state
				// whose FIPS starts with 1.
				if (countyFips.startsWith(stateFips))
					list.add(new County(countyFips, countyName, null));
			}
		} catch (IOException e) {
			logger.error(ExceptionUtils.getFormattedErrorString(
					"Failed in getCountiesFromCSV: " + stateFips, e));
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
		return list;
	}
	
	public County getCounty(String countyFips) throws Exception {
		return (postGISConnected ? getCountyFromPostGIS(countyFips) : getCountyFromShapefile(countyFips));
	}
	
	/**
	 * Only SQL and driver-loading failures are turned into a null result. A WKT parse error, or
	 * any other exception, propagates to the caller.
	 */
	public County getCountyFromPostGIS(String countyFips) throws Exception {
		WKTReader wktReader = new WKTReader();
		FeatureCollection fc = FeatureCollections.newCollection();
		FeatureTypeBuilder builder = FeatureTypeBuilder.newInstance("region");
		builder.addType(AttributeTypeFactory.newAttributeType("the_geom", Polygon.class));
		FeatureType featureType = builder.getFeatureType();
		String url = LOCATION_URL;
		String sfips = null, sname = null;
		Connection connection = null;
		ResultSet resultSet = null;
		try {
			// load postgis driver
			Class.forName("org.postgresql.Driver");
			connection = DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD);
			StringBuilder builder2 = new StringBuilder();
			builder2.append(
					"SELECT AsText(the_geom) as the_geom")
			.append(", ctyfips, state, name")
			.append(", srid(the_geom)")
			.append(" FROM countygencon WHERE ctyfips = ?");
			PreparedStatement ps = connection.prepareStatement(builder2
					.toString());
			ps.setString(1, countyFips);
			resultSet = ps.executeQuery();
			while (resultSet.next()) {
				String geometryWKT = resultSet.getString(1);
				Geometry geometry = wktReader.read(geometryWKT);
				// only the first part of a multi-polygon is kept
				geometry = geometry.getGeometryN(0);
				sfips = resultSet.getString(2);
				resultSet.getString(3);
				sname = resultSet.getString(4);
				// srid is an integer
				int srid = resultSet.getInt(5);
				geometry.setSRID(srid);
				fc.add(featureType.create(new Object[] { geometry }));
			}
			resultSet.close();
			connection.close();
		} catch (SQLException e) {
			logger.error(ExceptionUtils.getFormattedErrorString(
					"Failed in getCountryFromPostGIS: " + countyFips, e));
			return null;
		} catch (ClassNotFoundException e) {
			logger.error(ExceptionUtils.getFormattedErrorString(
					"Failed in getCountryFromPostGIS: " + countyFips, e));
			return null;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}

				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				// do nothing
			}
		}
		return new County(sfips, sname, createFeatureDataset(fc));
	}

	/**
	 * Same flow as getStateFromShapefile, but it matches the ctyFips attribute of the county
	 * shapefile and takes the name from NAME. With no match the name is an empty string.
	 */
	public County getCountyFromShapefile(String countyFips) throws Exception {
		Bundle webRootPlugin = Platform.getBundle("ncsa.gis.location.us");
		URL url = webRootPlugin.getResource("regionShapefile/county-annual.shp");
		FeatureCollection featureCollection = FeatureCollections.newCollection();
		FeatureTypeBuilder builder = FeatureTypeBuilder.newInstance("region");
		builder.addType(AttributeTypeFactory.newAttributeType("the_geom",Polygon.class));
		FeatureType featureType = builder.getFeatureType();
		IndexedShapefileDataStore dataStore = new IndexedShapefileDataStore(url);
		FilterFactory ff = CommonFactoryFinder.getFilterFactory(GeoTools.getDefaultHints());
		FeatureSource fs = dataStore.getFeatureSource();
		Filter filter = ff.equal(ff.property("ctyFips"), ff.literal(countyFips), false);
		FeatureCollection geographicalFc = fs.getFeatures(filter);
		FeatureIterator iter = geographicalFc.features();
		String name = "";
		try {
			if (iter.hasNext()) {
				Feature feature = iter.next();
				Geometry value = (Geometry) feature.getAttribute("the_geom");
				if (value instanceof MultiPolygon) {
					MultiPolygon mp = (MultiPolygon) value;
					for (int i = 0; i < mp.getNumGeometries(); i++) {
						// add each part of the multi-polygon as its own feature
						featureCollection.add(featureType.create(new Object[] { mp.getGeometryN(i) }));
					}
				} else
					featureCollection.add(featureType.create(new Object[] { value }));
				name = (String) feature.getAttribute("NAME");
			}

		} finally {
			geographicalFc.close(iter);
		}

		return new County(countyFips, name, createFeatureDataset(featureCollection));
	}
	
	/**
	 * Create a feature data set representing  aspecific Region (e.g., county, state).
	 * 
	 * @param feature The region feature.
	 * @return The feature data set.
	 */
	private FeatureDataset createFeatureDataset(Feature feature) {
		// Wraps one feature in a new collection and exposes it through an in-memory
		// CollectionDataStore. Any failure, including a missing style resource, is logged and
		// yields null.
		FeatureDataset featureDataset = null;
		try {
			FeatureCollection coll = FeatureCollections.newCollection();
			coll.add(feature);
			CollectionDataStore ds = new CollectionDataStore(coll);
			// The store holds a single feature type, so the first type name is the region type.
			FeatureSource fs = ds.getFeatureSource(ds.getTypeNames()[0]);
			featureDataset = new FeatureDataset();
			featureDataset.setDataId(null);
			featureDataset.setFeatureGeometryType("Polygon");
			featureDataset.setFeatureSource(fs);
			featureDataset.setFriendlyName(Messages.getString("LocationUtils2.0"));
			Bundle bundle = Platform.getBundle("ncsa.gis");
			URL url = bundle.getResource("gisStyles/gis-boundary_1.0.sld");
			StyleFactory factory = StyleFactoryFinder.createStyleFactory();
			SLDParser parser = new SLDParser(factory, url);
			// Only the first style in the SLD document is used as the boundary style.
			Style[] styleArray = parser.readXML();
			featureDataset.setStyle(styleArray[0]);
			featureDataset.setTypeId("regionOfInterest");
		} catch (Throwable e) {
			logger.error(ExceptionUtils.getFormattedErrorString("Failed in createFeatureDataset", e));
			featureDataset = null;
		}
		return featureDataset;
	}
	
	/**
	 * Create a feature data set representing  aspecific Region (e.g., county, state).
	 * 
	 * @param featureCollection The region features.
	 * @return The feature data set.
	 */
	private FeatureDataset createFeatureDataset(FeatureCollection featureCollection) {
		// The collection may be empty, as when a FIPS lookup matched nothing. The dataset still
		// gets built with the same style and type id, differing from the other overload only in
		// its friendly-name message key.
		FeatureDataset featureDataset = null;
		try {
			CollectionDataStore ds = new CollectionDataStore(featureCollection);
			FeatureSource fs = ds.getFeatureSource(ds.getTypeNames()[0]);
			featureDataset = new FeatureDataset();
			featureDataset.setDataId(null);
			featureDataset.setFeatureGeometryType("Polygon");
			featureDataset.setFeatureSource(fs);
			featureDataset.setFriendlyName(Messages.getString("LocationUtils2.1"));
			Bundle bundle = Platform.getBundle("ncsa.gis");
			URL url = bundle.getResource("gisStyles/gis-boundary_1.0.sld");
			StyleFactory factory = StyleFactoryFinder.createStyleFactory();
			SLDParser parser = new SLDParser(factory, url);
			Style[] styleArray = parser.readXML();
			featureDataset.setStyle(styleArray[0]);
			featureDataset.setTypeId("regionOfInterest");
		} catch (Throwable e) {
			logger.error(ExceptionUtils.getFormattedErrorString("Failed in createFeatureDataset", e));
			featureDataset = null;
		}
		return featureDataset;
	}
}
