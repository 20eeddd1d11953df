package ncsa.gis.location.turkey.utils;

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
import ncsa.gis.location.turkey.City;
import ncsa.gis.location.turkey.District;
import ncsa.gis.location.turkey.Municipality;
import ncsa.gis.location.turkey.SubDistrict;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.filter.AttributeExpression;
import org.geotools.filter.CompareFilter;
import org.geotools.filter.FilterFactory;
import org.geotools.filter.FilterFactoryFinder;
import org.geotools.filter.LiteralExpression;
import org.geotools.styling.SLDParser;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.StyleFactoryFinder;

/**
 * 
 * This a version that using both PostGIS and shapefile
 * 
 * 
 */
public class LocationUtils2 {

	private static final Logger logger = Logger.getLogger(LocationUtils2.class);

	// static variables for connecting with PostGIS
	private static final String HOST = "gis-db.example";
	private static final String PORT = "5432";
	private static final String DB = "postgis";
	private static final String USER = System.getProperty(
			"ncsa.gis.location.turkey.user", "dbuser");
	private static final String PASSWORD = System.getProperty(
			"ncsa.gis.location.turkey.password", "PASSWORD_PLACEHOLDER");

	/**
	 * The user and password come from the system properties ncsa.gis.location.turkey.user and
	 * ncsa.gis.location.turkey.password, the built-in account by default, and go to getConnection
	 * beside the JDBC URL, which holds neither.
	 */
	private static final String DB_URL = "jdbc:postgresql://" + HOST + ":"
			+ PORT + "/" + DB;

	// City level
	/**
	 * getting all cities which are in PostGIS.
	 * 
	 * @return
	 */
	public static List<City> getCitiesFromPostGIS() {
		String db_url = DB_URL;

		// making a container
		List<City> cities = new LinkedList<City>();
		String cityCode = null;
		String cityName = null;

		// trying to connect to the database
		Connection conn = null;
		try {
			// Loading the class registers the PostgreSQL driver with DriverManager. If the driver
			// is absent, the ClassNotFoundException is printed and the empty list is returned.
			Class.forName("org.postgresql.Driver");
			conn = DriverManager.getConnection(db_url, USER, PASSWORD);

			PreparedStatement query;
			String sql = "SELECT DISTINCT citycode, cityname FROM city";

			query = conn.prepareStatement(sql);
			logger.debug(query.toString());
			ResultSet result = query.executeQuery();

			while (result.next()) {
				cityCode = result.getString(1);
				cityName = result.getString(2);
				City city = new City(cityCode, cityName, null);
				cities.add(city);
			}

			result.close();
			query.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Database and driver errors are only printed. The caller gets whatever rows were added
		// before the failure, possibly none, and cannot tell this from an empty table.
		return cities;
	}

	/**
	 * I manually read listCity.csv with BufferedReader and store city code and
	 * city name into List.
	 * 
	 * @return
	 */
	public static List<City> getCitiesFromCSV() {

		// finding appropriate csv file containing city names and their codes
		URL csvFile = Platform.getBundle("ncsa.gis.location.turkey")
				.getResource("regionCode/listCity.csv");

		List<City> cities = new LinkedList<City>();
		String cityCode = null;
		String cityName = null;

		BufferedReader reader = null;
		try {
			InputStream inputStream = csvFile.openStream();
			reader = new BufferedReader(new InputStreamReader(
					inputStream));

			// make bufferedreader get rid of the first line, column names
			String inputString = null; // Initialize as null
			// The header row is discarded; a file with only a header, or an empty file, yields an
			// empty list.
			reader.readLine();

			// get input line one by one
			while ((inputString = reader.readLine()) != null) {
				// StringTokenizer skips empty fields, so an empty code column moves the name into
				// the code. A line with fewer than two tokens throws NoSuchElementException, which
				// escapes the IOException handler. Only two tokens are read, so a name containing
				// a comma is cut at the comma.
				StringTokenizer strToken = new StringTokenizer(inputString, ",");

				cityCode = strToken.nextToken();
				cityName = strToken.nextToken();

				City city = new City(cityCode, cityName, null);
				cities.add(city);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure this returns null rather than an empty list, unlike the PostGIS
			// queries, so callers have to handle both. A missing resource gives a null URL and a
			// NullPointerException at openStream, which is not caught.
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cities;
	}

	public static City getCityFromPostGIS(String cityCode) throws Exception {

		// init
		WKTReader wkt = new WKTReader();
		FeatureCollection fc = FeatureCollections.newCollection();

		FeatureTypeBuilder tb = FeatureTypeBuilder.newInstance("region");
		tb.addType((GeometryAttributeType) AttributeTypeFactory.newAttributeType(
				"the_geom", Polygon.class));

		FeatureType ft = tb.getFeatureType();

		String db_url = DB_URL;

		String cc = null;
		String cn = null;
		String stringGeometry = null;
		Connection conn = null;
		try {
			Class.forName("org.postgresql.Driver");
			conn = DriverManager.getConnection(db_url, USER, PASSWORD);

			PreparedStatement query;

			String sql = "SELECT ASTEXT(the_geom) as the_geom, citycode, cityname FROM city "
					+ "WHERE citycode = ?";

			query = conn.prepareStatement(sql);
			query.setString(1, cityCode);
			logger.debug(query.toString());
			ResultSet result = query.executeQuery();

			// executing the sql statement
			while (result.next()) {
				stringGeometry = result.getString(1);

				// converting geometry object that is in String to Geometry
				// object
				Geometry g = wkt.read(stringGeometry);
				// Every component of the parsed geometry becomes a feature, so all parts of a
				// multipolygon row are kept; for a plain polygon JTS returns the polygon itself.

				// Each matching row adds its polygons, and the code and name of the last row read
				// are the ones kept. With no matching row both stay null.
				cc = result.getString(2);
				cn = result.getString(3);
				// The values must follow the attribute order of ft, whose only attribute is the
				// Polygon the_geom.
				for (int i = 0; i < g.getNumGeometries(); i++) {
					Object[] obj = { g.getGeometryN(i) };

					Feature f = ft.create(obj);

					fc.add(f);
				}
			}

			result.close();
			query.close();
		} catch (SQLException e) {
			logger.error("Failed", e);
			throw e;
		} catch (ClassNotFoundException e) {
			logger.error("Failed", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("Failed", e);
				}
			}
		}
		City city = new City(cc, cn, createFeatureDataset(fc));
		return city;
	}

	public static City getCityFromShapefile(String cityCode) throws Exception {
		URL shapefileURL = Platform.getBundle("ncsa.gis.location.turkey")
				.getResource("regionShapefile/city.shp");
		FeatureCollection resultFeatures = FeatureCollections.newCollection();

		FeatureTypeBuilder tb = FeatureTypeBuilder.newInstance("region");
		tb.addType(AttributeTypeFactory.newAttributeType("the_geom",
				Polygon.class));

		FeatureType ft = tb.getFeatureType();

		// grab shapefile
		IndexedShapefileDataStore shape = new IndexedShapefileDataStore(
				shapefileURL);

		String cityName = "";
		FeatureSource fs = shape.getFeatureSource();

		FilterFactory factory = FilterFactoryFinder.createFilterFactory();
		AttributeExpression attrPropertyGeographic = factory
				.createAttributeExpression("CITY_CODE");
		// The shapefile's CITY_CODE is compared as a number, so the code is parsed first. For
		// example, "06" becomes 6 and matches the same feature as "6". A code that is not a plain
		// integer throws NumberFormatException out of this method. The district, municipality and
		// subdistrict lookups compare their codes as strings instead.
		LiteralExpression literal1 = factory.createLiteralExpression(Integer
				.parseInt(cityCode));
		// Init the filter
		CompareFilter filter = factory
				.createCompareFilter(org.geotools.filter.FilterType.COMPARE_EQUALS);
		filter.addLeftValue(attrPropertyGeographic);
		filter.addRightValue(literal1);

		FeatureCollection fc = fs.getFeatures(filter);
		FeatureIterator iter = fc.features();

		try {
			// parse the feature id and get the features (polygons) for it
			if (iter.hasNext()) {

				Feature feature = iter.next();

				Geometry g = (Geometry) feature.getAttribute("the_geom");

				// The feature type declares Polygon, so a multipolygon is split into one feature
				// per part; any other geometry is wrapped as it is.
				if (g instanceof MultiPolygon) {
					MultiPolygon multiPolygon = (MultiPolygon) g;
					for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
						Object[] obj = { multiPolygon.getGeometryN(i) };

						Feature f = ft.create(obj);

						resultFeatures.add(f);
					}
				} else {
					Object[] obj = { g };

					Feature f = ft.create(obj);

					resultFeatures.add(f);
				}
				// The name comes from the same first feature whose geometry was copied.
				cityName = (String) feature.getAttribute("CITY_NAME");
			}
		} finally {
			// Closing in finally releases the shapefile reader even if reading or creating a
			// feature throws.
			fc.close(iter);
		}

		City city = new City(cityCode, cityName,
				createFeatureDataset(resultFeatures));

		return city;
	}

	// District level
	/**
	 * getting a city code as a parameter and returning certain districts which
	 * are in corresponding city from PostGIS.
	 * 
	 * @param cityCode
	 * @return
	 */
	public static List<District> getDistrictsFromPostGIS(String cityCode) {
		String db_url = DB_URL;
		List<District> districts = new LinkedList<District>();
		String districtCode = null;
		String parentCode = null;
		String districtName = null;
		District district = null;
		Connection conn = null;
		try {
			Class.forName("org.postgresql.Driver");
			conn = DriverManager.getConnection(db_url, USER, PASSWORD);

			PreparedStatement query;

			// DISTINCT collapses duplicate rows that share code, city code and name.
			String sql = "SELECT DISTINCT distcode, citycode , name FROM district WHERE citycode = ?";

			query = conn.prepareStatement(sql);
			query.setString(1, cityCode);
			logger.debug(query.toString());
			ResultSet result = query.executeQuery();

			while (result.next()) {
				districtCode = result.getString(1);
				parentCode = result.getString(2);
				districtName = result.getString(3);
				district = new District(districtCode, parentCode, districtName,
						null);
				districts.add(district);
			}

			result.close();
			query.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return districts;
	}

	/**
	 * reading listDistrict.csv with BufferedReader and storing district code
	 * and its name into list.
	 * 
	 * @return
	 */
	public static List<District> getDistrictsFromCSV(String cityCode) {
		// finding appropriate csv file containing district names and their
		// codes within the city
		URL csvFile = Platform.getBundle("ncsa.gis.location.turkey")
				.getResource("regionCode/listDistrict.csv");

		List<District> districts = new LinkedList<District>();
		String districtCode = null;
		String districtName = null;

		BufferedReader reader = null;
		try {
			InputStream inputStream = csvFile.openStream();
			reader = new BufferedReader(new InputStreamReader(
					inputStream));

			// make bufferedreader get rid of the first line, column names
			String inputString = null; // Initialize as null
			reader.readLine();

			// get input line one by one
			while ((inputString = reader.readLine()) != null) {
				StringTokenizer strToken = new StringTokenizer(inputString, ",");
				districtCode = strToken.nextToken();
				districtName = strToken.nextToken();
				// The city code is the first two characters of the district code. Shorter codes
				// throw StringIndexOutOfBoundsException, which escapes the IOException handler.
				String parentDistCode = districtCode.substring(0, 2);
				// The parent is a two-character string, so a cityCode longer than two characters
				// never matches. A one-character cityCode matches every city code beginning with
				// it, e.g. "0" matches "06".
				if (parentDistCode.startsWith(cityCode)) {
					District district = new District(districtCode, parentDistCode,
							districtName, null);
					districts.add(district);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return districts;
	}

	/**
	 * Reads the district with the given code from PostGIS and returns it
	 * together with a dataset of its boundary polygons.
	 * 
	 * @param districtCode
	 * @return
	 */
	public static District getDistrictFromPostGIS(String districtCode) throws Exception {

		// init
		WKTReader wkt = new WKTReader();
		FeatureCollection fc = FeatureCollections.newCollection();

		FeatureTypeBuilder tb = FeatureTypeBuilder.newInstance("region");
		tb.addType((GeometryAttributeType) AttributeTypeFactory.newAttributeType(
				"the_geom", Polygon.class));

		FeatureType ft = tb.getFeatureType();

		String db_url = DB_URL;

		String dc = null;
		String cc = null;
		String dn = null;
		Connection conn = null;
		try {
			Class.forName("org.postgresql.Driver");
			conn = DriverManager.getConnection(db_url, USER, PASSWORD);

			PreparedStatement query;
			String sql = "SELECT AsText(the_geom) as the_geom, distcode, citycode,  name FROM district "
					+ "WHERE distcode = ?";

			query = conn.prepareStatement(sql);
			query.setString(1, districtCode);
			logger.debug(query.toString());
			ResultSet result = query.executeQuery();

			// executing the sql statement
			while (result.next()) {
				String geomToString = result.getString(1);

				// converting geometry object that is in String to Geometry
				// object
				Geometry g = wkt.read(geomToString);
				// As for cities, every component of the row's geometry becomes a feature.

				// With several rows for one code, the last row's codes and name are used; with
				// none, all three stay null.
				dc = result.getString(2);
				cc = result.getString(3);
				dn = result.getString(4);
				for (int i = 0; i < g.getNumGeometries(); i++) {
					Object[] obj = { g.getGeometryN(i) };

					Feature f = ft.create(obj);

					fc.add(f);
				}

			}

			result.close();
			query.close();
		} catch (SQLException e) {
			logger.error("Failed", e);
			throw e;
		} catch (ClassNotFoundException e) {
			logger.error("Failed", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("Failed", e);
				}
			}
		}

		District district = new District(dc, cc, dn, createFeatureDataset(fc));
		return district;
	}

	/**
	 * This function read shapefile to take out shape data that corresponds to
	 * district code which is an input of this function.
	 * 
	 * @param districtCode
	 * @return
	 * @throws Exception
	 */
	public static District getDistrictFromShapefile(String districtCode)
			throws Exception {
		URL shapefileURL = Platform.getBundle("ncsa.gis.location.turkey")
				.getResource("regionShapefile/district_single.shp");
		FeatureCollection resultFeatures = FeatureCollections.newCollection();

		FeatureTypeBuilder tb = FeatureTypeBuilder.newInstance("region");
		tb.addType(AttributeTypeFactory.newAttributeType("the_geom",
				Polygon.class));

		FeatureType ft = tb.getFeatureType();

		// grab shapefile
		IndexedShapefileDataStore shape = new IndexedShapefileDataStore(
				shapefileURL);

		String districtName = "";
		FeatureSource fs = shape.getFeatureSource();

		FilterFactory factory = FilterFactoryFinder.createFilterFactory();
		AttributeExpression attrPropertyGeographic = factory
				.createAttributeExpression("DIST_CODE");
		LiteralExpression literal1 = factory
				.createLiteralExpression(districtCode);
		// Init the filter
		CompareFilter filter = factory
				.createCompareFilter(org.geotools.filter.FilterType.COMPARE_EQUALS);
		filter.addLeftValue(attrPropertyGeographic);
		filter.addRightValue(literal1);

		FeatureCollection fc = fs.getFeatures(filter);
		FeatureIterator iter = fc.features();
		// The parent city is the first two characters of the district code.
		String cityCode = districtCode.substring(0, 2);

		try {
			// parse the feature id and get the features (polygons) for it
			if (iter.hasNext()) {

				Feature feature = iter.next();

				Geometry g = (Geometry) feature.getAttribute("the_geom");

				if (g instanceof MultiPolygon) {
					MultiPolygon multiPolygon = (MultiPolygon) g;
					for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
						Object[] obj = { multiPolygon.getGeometryN(i) };

						Feature f = ft.create(obj);

						resultFeatures.add(f);
					}
				} else {
					Object[] obj = { g };

					Feature f = ft.create(obj);

					resultFeatures.add(f);
				}
				districtName = (String) feature.getAttribute("DIST_NAME");
			}
		} finally {
			fc.close(iter);
		}

		District district = new District(districtCode, cityCode, districtName,
				createFeatureDataset(resultFeatures));

		return district;
	}

	// Municipality level

	/**
	 * reading listMunicipality.csv with BufferedReader and storing municipality
	 * code and its name, containing that municipality's parent city and
	 * district code by substring method from municipality code.
	 * 
	 * @return
	 */
	public static List<Municipality> getMunicipalitiesFromCSV(
			String districtCode) {
		// finding appropriate csv file containing municipality names and
		// their codes within the district
		URL csvFile = Platform.getBundle("ncsa.gis.location.turkey")
				.getResource("regionCode/listMunicipality.csv");

		List<Municipality> municipalities = new LinkedList<Municipality>();
		String municipCode = null;
		String municipName = null;

		BufferedReader reader = null;
		try {
			InputStream inputStream = csvFile.openStream();
			reader = new BufferedReader(new InputStreamReader(
					inputStream));

			// make bufferedreader get rid of the first line, column names
			String inputString = null; // Initialize as null
			reader.readLine();

			// get input line one by one
			while ((inputString = reader.readLine()) != null) {
				StringTokenizer strToken = new StringTokenizer(inputString, ",");
				municipCode = strToken.nextToken();
				municipName = strToken.nextToken();
				// substring method that takes city code out from
				// municipality
				// code string.
				String parentCity = municipCode.substring(0, 2);
				// substring method that takes district code out from
				// municipality
				// code string.
				String parentDist = municipCode.substring(0, 6);

				// The test is a prefix match, not equality. Passing "06" selects every
				// municipality whose code starts with "06", while a full six-character district
				// code selects only that district's municipalities.
				if (parentDist.startsWith(districtCode)) {
					Municipality municipality = new Municipality(municipCode,
							parentDist, parentCity, municipName, null);
					municipalities.add(municipality);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return municipalities;
	}

	public static Municipality getMunicipalityFromShapefile(
			String municipalityCode) throws Exception {
		URL shapefileURL = Platform.getBundle("ncsa.gis.location.turkey")
				.getResource("regionShapefile/municipality_single.shp");
		FeatureCollection resultFeatures = FeatureCollections.newCollection();

		FeatureTypeBuilder tb = FeatureTypeBuilder.newInstance("region");
		tb.addType(AttributeTypeFactory.newAttributeType("the_geom",
				Polygon.class));

		FeatureType ft = tb.getFeatureType();

		// grab shapefile
		IndexedShapefileDataStore shape = new IndexedShapefileDataStore(
				shapefileURL);

		String municipalityName = "";
		FeatureSource fs = shape.getFeatureSource();

		FilterFactory factory = FilterFactoryFinder.createFilterFactory();
		AttributeExpression attrPropertyGeographic = factory
				.createAttributeExpression("MUNI_CODE");
		LiteralExpression literal1 = factory
				.createLiteralExpression(municipalityCode);
		// Init the filter
		CompareFilter filter = factory
				.createCompareFilter(org.geotools.filter.FilterType.COMPARE_EQUALS);
		filter.addLeftValue(attrPropertyGeographic);
		filter.addRightValue(literal1);

		FeatureCollection fc = fs.getFeatures(filter);
		FeatureIterator iter = fc.features();
		// Same prefix layout as the CSV list: the first six characters are the district, the first
		// two the city.
		String districtCode = municipalityCode.substring(0, 6);
		String cityCode = municipalityCode.substring(0, 2);

		try {
			// parse the feature id and get the features (polygons) for it
			if (iter.hasNext()) {

				Feature feature = iter.next();

				Geometry g = (Geometry) feature.getAttribute("the_geom");

				if (g instanceof MultiPolygon) {
					MultiPolygon multiPolygon = (MultiPolygon) g;
					for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
						Object[] obj = { multiPolygon.getGeometryN(i) };

						Feature f = ft.create(obj);

						resultFeatures.add(f);
					}
				} else {
					Object[] obj = { g };

					Feature f = ft.create(obj);

					resultFeatures.add(f);
				}
				municipalityName = (String) feature.getAttribute("MUNI_NAME");
			}
		} finally {
			fc.close(iter);
		}

		Municipality municipality = new Municipality(municipalityCode,
				districtCode, cityCode, municipalityName,
				createFeatureDataset(resultFeatures));

		return municipality;
	}

	// SubDistrict level
	/**
	 * 
	 * reading listSubDistrict. csv with BufferedReader and storing subdistrict
	 * code,
	 * 
	 * subdistrict type , and its name, containing that subdistrict's parent
	 * city and
	 * 
	 * district code by substring method from subdistrict code.
	 * 
	 */
	public static List<SubDistrict> getSubDistrictsFromCSV(
			String municipalityCode) {
		// finding appropriate csv file containing subdistrict names and
		// their codes within the municipality
		URL csvFile = Platform.getBundle("ncsa.gis.location.turkey")
				.getResource("regionCode/listSubDistrict.csv");

		List<SubDistrict> subDistricts = new LinkedList<SubDistrict>();
		String subDistrictCode = null;
		String subDistrictName = null;
		String subDistrictType = null;

		BufferedReader reader = null;
		try {
			InputStream inputStream = csvFile.openStream();
			reader = new BufferedReader(new InputStreamReader(
					inputStream));

			// make bufferedreader get rid of the first line, column names
			String inputString = null; // Initialize as null
			reader.readLine();

			// get input line one by one
			while ((inputString = reader.readLine()) != null) {
				StringTokenizer strToken = new StringTokenizer(inputString, ",");
				subDistrictCode = strToken.nextToken();
				subDistrictName = strToken.nextToken();
				// substring method that takes city code out from
				// subdistrict
				// code string.
				String parentCode = subDistrictCode.substring(0, 2);
				// substring method that takes district code out from
				// subdistrict
				// code string.
				String grandParentDistCode = subDistrictCode.substring(0, 6);

				// Subdistrict codes hold their parents as prefixes: characters 0-2 are the city,
				// 0-6 the district, 0-10 the municipality, and character 10 is the type. A line
				// whose code is shorter than eleven characters throws
				// StringIndexOutOfBoundsException, which the IOException handler does not catch.
				String parentDistCode = subDistrictCode.substring(0, 10);

				// the character after the municipality code is the type
				subDistrictType = subDistrictCode.substring(10, 11);

				// Same prefix rule as the municipality list: a code shorter than ten characters
				// returns every subdistrict under that prefix.
				if (parentDistCode.startsWith(municipalityCode)) {
					SubDistrict subDistrict = new SubDistrict(subDistrictCode,
							subDistrictType, parentDistCode,
							grandParentDistCode, parentCode, subDistrictName,
							null);
					subDistricts.add(subDistrict);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return subDistricts;
	}

	public static SubDistrict getSubDistrictFromShapefile(String subDistrictCode)
			throws Exception {
		URL shapefileURL = Platform.getBundle("ncsa.gis.location.turkey")
				.getResource("regionShapefile/subdistrict_merge_single.shp");
		FeatureCollection resultFeatures = FeatureCollections.newCollection();

		FeatureTypeBuilder tb = FeatureTypeBuilder.newInstance("region");
		tb.addType(AttributeTypeFactory.newAttributeType("the_geom",
				Polygon.class));

		FeatureType ft = tb.getFeatureType();

		// grab shapefile
		IndexedShapefileDataStore shape = new IndexedShapefileDataStore(
				shapefileURL);

		String subDistrictName = "";
		String subDistrictType = "";
		FeatureSource fs = shape.getFeatureSource();

		FilterFactory factory = FilterFactoryFinder.createFilterFactory();
		AttributeExpression attrPropertyGeographic = factory
				.createAttributeExpression("SUB_CODE");
		LiteralExpression literal1 = factory
				.createLiteralExpression(subDistrictCode);
		// Init the filter
		CompareFilter filter = factory
				.createCompareFilter(org.geotools.filter.FilterType.COMPARE_EQUALS);
		filter.addLeftValue(attrPropertyGeographic);
		filter.addRightValue(literal1);

		FeatureCollection fc = fs.getFeatures(filter);
		FeatureIterator iter = fc.features();
		// Parent codes are prefixes of the subdistrict code, laid out as in the CSV list. A code
		// shorter than ten characters throws StringIndexOutOfBoundsException out of this method.
		String municipalityCode = subDistrictCode.substring(0, 10);
		String districtCode = subDistrictCode.substring(0, 6);
		String cityCode = subDistrictCode.substring(0, 2);

		try {
			// parse the feature id and get the features (polygons) for it
			if (iter.hasNext()) {

				Feature feature = iter.next();

				Geometry g = (Geometry) feature.getAttribute("the_geom");

				if (g instanceof MultiPolygon) {
					MultiPolygon multiPolygon = (MultiPolygon) g;
					for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
						Object[] obj = { multiPolygon.getGeometryN(i) };

						Feature f = ft.create(obj);

						resultFeatures.add(f);
					}
				} else {
					Object[] obj = { g };

					Feature f = ft.create(obj);

					resultFeatures.add(f);
				}
				// Here the type comes from the SUB_TYPE attribute, whereas the CSV list takes it
				// from character 10 of the code.
				subDistrictName = (String) feature.getAttribute("SUB_NAME");
				subDistrictType = (String) feature.getAttribute("SUB_TYPE");
			}
		} finally {
			fc.close(iter);
		}

		SubDistrict subDistrict = new SubDistrict(subDistrictCode,
				subDistrictType, municipalityCode, districtCode, cityCode,
				subDistrictName, createFeatureDataset(resultFeatures));

		return subDistrict;
	}

	/**
	 * A private method that creates a dataset out of the boundary specified.
	 * This dataset is returned to display the city/district/municipality
	 * boundary.
	 * 
	 * @param feature
	 * @return
	 */
	private static FeatureDataset createFeatureDataset(Feature feature) {
		try {
			FeatureCollection fc = FeatureCollections.newCollection();
			fc.add(feature);
			CollectionDataStore cds = new CollectionDataStore(fc);
			// A CollectionDataStore built on one collection exposes that collection's schema, so
			// the first type name is the one to read.
			FeatureSource fs = cds.getFeatureSource(cds.getTypeNames()[0]);
			FeatureDataset featureDataset = new FeatureDataset();
			featureDataset.setDataId(null);
			featureDataset.setFeatureGeometryType("Polygon");
			featureDataset.setFeatureSource(fs);
			featureDataset.setFriendlyName(Messages
					.getString("LocationUtils2.0")); //$NON-NLS-1$

			URL sldURL = Platform
					.getBundle("ncsa.gis")
					.getResource(
							"gisStyles/gis-boundary_1.0.sld");
			StyleFactory styleFactory1 = StyleFactoryFinder.createStyleFactory();
			SLDParser stylereader = new SLDParser(styleFactory1,
					sldURL);
			// Only the first style in the SLD is applied. An SLD with no style throws
			// ArrayIndexOutOfBoundsException, which ends in the catch below and a null result.
			Style[] style = stylereader.readXML();
			// default
			featureDataset.setStyle(style[0]);
			featureDataset.setTypeId("regionOfInterest");

			return featureDataset;
		} catch (Throwable t) {
			logger.error("Failed to create dataset: " + t.getMessage());
		}
		return null;
	}

	/**
	 * A private method that creates a dataset out of the boundary specified.
	 * This dataset is returned to display the city/district/municipality
	 * boundary.
	 * 
	 * @param collection
	 * @return
	 */
	private static FeatureDataset createFeatureDataset(
			FeatureCollection collection) {
		try {
			CollectionDataStore cds = new CollectionDataStore(collection);
			FeatureSource fs = cds.getFeatureSource(cds.getTypeNames()[0]);
			logger.debug(fs.getSchema().getTypeName());
			FeatureDataset featureDataset = new FeatureDataset();
			featureDataset.setDataId(null);
			featureDataset.setFeatureGeometryType("Polygon");
			featureDataset.setFeatureSource(fs);
			featureDataset.setFriendlyName(Messages
					.getString("LocationUtils2.1")); //$NON-NLS-1$

			URL sldURL = Platform
					.getBundle("ncsa.gis")
					.getResource(
							"gisStyles/gis-boundary_1.0.sld");
			StyleFactory styleFactory1 = StyleFactoryFinder.createStyleFactory();
			SLDParser stylereader = new SLDParser(styleFactory1,
					sldURL);
			Style[] style = stylereader.readXML();
			// default
			featureDataset.setStyle(style[0]);
			featureDataset.setTypeId("regionOfInterest");

			return featureDataset;

		} catch (Exception t) {
			// When the throwable has no message the stack trace is logged instead, so the log line
			// is never just "null".
			String message = t.getMessage();
			if (message != null)
				logger.error("Failed to create dataset: " + message);
			else
				logger.error("Failed", t);
			return null;
		}
	}

}
