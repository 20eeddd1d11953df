/* Stand-in for GeoTools 2.4's org.geotools.data.postgis.PostgisDataStoreFactory, written from this program's callers. */
package org.geotools.data.postgis;

import java.io.IOException;
import java.util.Map;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;

/**
 * Makes PostGIS data stores from connection parameters: dbtype "postgis", host, port (5432 when
 * not given), database, schema ("public" when not given), user and passwd.
 */
public class PostgisDataStoreFactory implements DataStoreFactorySpi {

	public static final Param DBTYPE = new Param("dbtype", "Must be postgis");

	public static final Param HOST = new Param("host", "The database server's host name");

	public static final Param PORT = new Param("port", "The database server's port");

	public static final Param DATABASE = new Param("database", "The database name");

	public static final Param SCHEMA = new Param("schema", "The database schema of the tables");

	public static final Param USER = new Param("user", "The database user");

	public static final Param PASSWD = new Param("passwd", "The database user's password");

	public static final Param WKBENABLED = new Param("wkb enabled", "Geometries are always read as WKB here");

	public boolean canProcess(Map params) {
		return params != null && "postgis".equals(text(params, DBTYPE)) && text(params, HOST) != null
				&& text(params, DATABASE) != null;
	}

	public DataStore createDataStore(Map params) throws IOException {
		if (!canProcess(params)) {
			throw new IOException("The parameters need dbtype \"postgis\", a host and a database");
		}
		String port = text(params, PORT);
		String schema = text(params, SCHEMA);
		String url = "jdbc:postgresql://" + text(params, HOST) + ":" + (port == null ? "5432" : port) + "/"
				+ text(params, DATABASE);
		return new PostgisDataStore(url, text(params, USER), text(params, PASSWD), schema == null ? "public" : schema);
	}

	/**
	 * The same as createDataStore: the database must already be there.
	 */
	public DataStore createNewDataStore(Map params) throws IOException {
		return createDataStore(params);
	}

	private static String text(Map params, Param param) {
		Object value = params.get(param.key);
		return value == null ? null : value.toString();
	}
}
