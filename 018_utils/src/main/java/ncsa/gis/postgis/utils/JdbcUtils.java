/*
 * Builds a PostgreSQL JDBC URL from the host, port, database, user and password entries of a
 * GeoTools PostGIS connection map, then either hands back an open connection or only tests whether
 * one can be opened. Both methods build the same URL and load the driver class before asking
 * DriverManager.
 */
package ncsa.gis.postgis.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.geotools.data.postgis.PostgisDataStoreFactory;

public class JdbcUtils {
	private static final Logger logger = Logger.getLogger(PostGISUtils.class);

	/**
	 * @param connectionParameters
	 *            ConnectionParameters
	 * @return Connection
	 */
	public static Connection jdbcConnect(Map connectionParameters) {
		String url = "jdbc:postgresql://"
				+ connectionParameters.get(PostgisDataStoreFactory.HOST.key)
				+ ":"
				+ connectionParameters.get(PostgisDataStoreFactory.PORT.key)
				+ "/"
				+ connectionParameters.get(PostgisDataStoreFactory.DATABASE.key)
				+ "?user="
				+ connectionParameters.get(PostgisDataStoreFactory.USER.key)
				+ "&password="
				+ connectionParameters.get(PostgisDataStoreFactory.PASSWD.key);

		try {
			// Loading the driver class lets it register with DriverManager before the URL is
			// resolved.
			Class.forName("org.postgresql.Driver");
			return DriverManager.getConnection(url);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached when the driver is absent or the connection fails, so callers must check for
		// null; a returned connection belongs to the caller, who must close it.
		return null;
	}
	
	
    /**
     * Returns true only when a connection could be opened; any exception, including a missing
     * driver, gives false, while a failure to close still counts as success.
     */
    public static boolean checkConnection(Map connectionParameters) {
        String url = "jdbc:postgresql://"
            + connectionParameters.get(PostgisDataStoreFactory.HOST.key)
            + ":"
            + connectionParameters.get(PostgisDataStoreFactory.PORT.key)
            + "/"
            + connectionParameters.get(PostgisDataStoreFactory.DATABASE.key)
            + "?user="
            + connectionParameters.get(PostgisDataStoreFactory.USER.key)
            + "&password="
            + connectionParameters.get(PostgisDataStoreFactory.PASSWD.key);

        try {
            Class.forName("org.postgresql.Driver");
            java.sql.Connection conn = DriverManager.getConnection(url);
            // only a probe, so release the connection right away
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException closeEx) {
                    logger.debug("fail to close connection", closeEx);
                }
            }
            return true;
        }
        catch (Exception ex) {
            logger.debug("fail to connect", ex);
            return false;
        }
    }
}
