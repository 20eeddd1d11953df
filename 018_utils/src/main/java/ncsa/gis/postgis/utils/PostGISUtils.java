/*
 * Resolves PostGIS connection parameters and builds GeoTools data stores from them, keeping one
 * store in static fields for reuse. Parameters come from a roi-server element in an XML document
 * read from the repositoryServiceUrl preference, cached once read; otherwise built-in defaults are
 * used, with the host taken from a system property. The database name and WKB flag are then added,
 * the map goes to createDataStore2, and connect looks up a feature source by type name in the
 * resulting store. Two helpers translate between anonymous geometry schema ids and upper-case
 * PostGIS geometry type names.
 */
package ncsa.gis.postgis.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.types.PreferenceManager;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;
import org.geotools.data.FeatureSource;
import org.geotools.data.postgis.PostgisDataStoreFactory;

public class PostGISUtils {
	private static final Logger logger = Logger.getLogger(PostGISUtils.class);

	/**
	 * Set by the most recent successful createDataStore2 call and shared by later callers that
	 * pass the same connection parameters.
	 */
	private static DataStore dataStore = null;

	/**
	 * A copy of the connection parameters that dataStore was created with.
	 */
	private static Map dataStoreConnectionMap = null;

	/**
	 * Holds the map read from the server after the first successful read; getDefaultConnectionMap
	 * returns and then edits this same object, so it carries the database of the latest call.
	 */
	private static Map serverSpecifiedConnectionMap = null;

	/**
	 * The system property naming the host of the default connection map.
	 */
	public static final String HOST_PROPERTY = "ncsa.gis.postgis.host";

	/**
	 * Errors from the store, such as an unknown type name, reach the caller as IOException.
	 */
	public static FeatureSource connect(String type, String database) throws IOException, DatasetCreationException {
		DataStore dataStore = createDataStore2(getDefaultConnectionMap(database));

		logger.debug("DataStore: " + dataStore);
		logger.debug("Type Names: " + Arrays.asList(dataStore.getTypeNames()));

		return dataStore.getFeatureSource(type);
	}

	/**
	 * A server-supplied map keeps its port as the attribute text, while the default map stores the
	 * integer 5432.
	 */
	public static Map getDefaultConnectionMap(String database) {
		Map connectionMap = getConnectionMapFromServer();
		if (connectionMap == null) {
			connectionMap = new HashMap();
			connectionMap.put(PostgisDataStoreFactory.DBTYPE.key, "postgis");
			connectionMap.put(PostgisDataStoreFactory.HOST.key, System.getProperty(HOST_PROPERTY, "localhost"));
			connectionMap.put(PostgisDataStoreFactory.PORT.key, 5432);
			connectionMap.put(PostgisDataStoreFactory.SCHEMA.key, "public");
			connectionMap.put(PostgisDataStoreFactory.USER.key, "dbuser");
			connectionMap.put(PostgisDataStoreFactory.PASSWD.key, "PASSWORD_PLACEHOLDER");
		}
		// Set after either branch, so a shared server map is rewritten on each call with the new
		// database.
		connectionMap.put(PostgisDataStoreFactory.DATABASE.key, database);
		connectionMap.put(PostgisDataStoreFactory.WKBENABLED.key, true);
		return connectionMap;
	}

	/**
	 * Returns null when the element is absent or fetching or parsing fails; only success is
	 * cached, so failures are retried on every call.
	 */
	private static Map getConnectionMapFromServer() {
		if (serverSpecifiedConnectionMap != null) {
			return serverSpecifiedConnectionMap;
		}
		String repUrl = PreferenceManager.getInstance().getStringPreference("repositoryServiceUrl");
		try {
			Element e = XmlUtils.dom4jElementFromStream(new URL(repUrl).openStream());
			// A list without a roi-server element leaves the built-in defaults in use.
			Element es = e.element("roi-server");
			if (es == null) {
				return null;
			}
			Map map = new HashMap();
			// A missing attribute puts a null value under its key.
			map.put(PostgisDataStoreFactory.DBTYPE.key, es.attributeValue("dbtype"));
			map.put(PostgisDataStoreFactory.HOST.key, es.attributeValue("host"));
			map.put(PostgisDataStoreFactory.PORT.key, es.attributeValue("port"));
			map.put(PostgisDataStoreFactory.SCHEMA.key, es.attributeValue("schema"));
			map.put(PostgisDataStoreFactory.USER.key, es.attributeValue("user"));
			map.put(PostgisDataStoreFactory.PASSWD.key, es.attributeValue("passwd"));
			serverSpecifiedConnectionMap = map;
			return map;
		}
		catch (MalformedURLException ex) {
			logger.error("exception", ex);
		}
		catch (IOException ex) {
			logger.error("exception", ex);
		}
		catch (DocumentException ex) {
			logger.error("exception", ex);
		}
		return null;
	}

	public static FeatureSource connect(String type) throws IOException, DatasetCreationException {
		return connect(type, "roi");
	}

	/**
	 * Looks the factory up by extension id under ncsa.gis.dataStoreMappings; an unknown id and
	 * every other failure are both wrapped in DatasetCreationException, and the cached store is
	 * neither read nor set.
	 */
	public static DataStore createDataStore(String extensionPoint, Map properties) throws DatasetCreationException {
		DataStore dataStore = null;
		try {
			DataStoreFactorySpi factory = (DataStoreFactorySpi) BaseDescriptorHelper.createNew(extensionPoint,
			    "ncsa.gis.dataStoreMappings");
			dataStore = factory.createNewDataStore(properties);
		}
		catch (UnknownExtensionException e) {
			throw new DatasetCreationException("Failed to find extension point", e);
		}
		catch (Exception e) {
			throw new DatasetCreationException("Failed to create data store", e);
		}
		return dataStore;
	}

	public static DataStore createDataStore(String database) throws DatasetCreationException, IOException {
		return createDataStore2(getDefaultConnectionMap(database));
	}

	public static DataStore createDataStore2(Map connectionMap) throws DatasetCreationException, IOException {
		// An existing store is reused only when connectionMap matches the parameters it was
		// created with.
		if (dataStore != null && dataStoreConnectionMap.equals(connectionMap)) {
			return dataStore;
		}
		PostgisDataStoreFactory factory = new PostgisDataStoreFactory();
		// The result is only logged; creation is attempted regardless.
		boolean canProcess = factory.canProcess(connectionMap);
		logger.debug("Can Process: " + canProcess);
		// If creation throws, the cached store and its map keep their earlier values.
		dataStore = factory.createDataStore(connectionMap);
		// A copy is kept so later edits to the caller's map, such as the shared server map getting
		// a new database, cannot change the cache key.
		dataStoreConnectionMap = new HashMap(connectionMap);
		return dataStore;
	}

	/**
	 * Six schema ids map to upper-case names, for example the anonymousPolygon id gives POLYGON;
	 * any other id gives null.
	 */
	public static String geomSchemaToPostgisGeom(String geomSchema) {
		if (geomSchema.equals("ncsa.gis.schemas.anonymousPoint.v.1.0")) {
			return "Point".toUpperCase();
		}
		else if (geomSchema.equals("ncsa.gis.schemas.anonymousMultiPoint.v.1.0")) {
			return "MultiPoint".toUpperCase();
		}
		else if (geomSchema.equals("ncsa.gis.schemas.anonymousLineString.v.1.0")) {
			return "LineString".toUpperCase();
		}
		else if (geomSchema.equals("ncsa.gis.schemas.anonymousMultiLineString.v.1.0")) {
			return "MultiLineString".toUpperCase();
		}
		else if (geomSchema.equals("ncsa.gis.schemas.anonymousPolygon.v.1.0")) {
			return "Polygon".toUpperCase();
		}
		else if (geomSchema.equals("ncsa.gis.schemas.anonymousMultiPolygon.v.1.0")) {
			return "MultiPolygon".toUpperCase();
		}
		return null;
	}

	/**
	 * Matching is case-sensitive, so only upper-case names such as POINT match and Point gives
	 * null.
	 */
	public static String postgisGeomToGeomSchema(String geomType) {
		if (geomType.equals("Point".toUpperCase())) {
			return "ncsa.gis.schemas.anonymousPoint.v.1.0";
		}
		else if (geomType.equals("MultiPoint".toUpperCase())) {
			return "ncsa.gis.schemas.anonymousMultiPoint.v.1.0";
		}
		else if (geomType.equals("LineString".toUpperCase())) {
			return "ncsa.gis.schemas.anonymousLineString.v.1.0";
		}
		else if (geomType.equals("MultiLineString".toUpperCase())) {
			return "ncsa.gis.schemas.anonymousMultiLineString.v.1.0";
		}
		else if (geomType.equals("Polygon".toUpperCase())) {
			return "ncsa.gis.schemas.anonymousPolygon.v.1.0";
		}
		else if (geomType.equals("MultiPolygon".toUpperCase())) {
			return "ncsa.gis.schemas.anonymousMultiPolygon.v.1.0";
		}
		return null;
	}
}
