/*
 * Loads US states and counties from a PostGIS database over plain JDBC, using the host in
 * LOCATION_URL and credentials from system properties. connect only probes the server and caches
 * success in the connected flag; each query method then opens its own connection, runs one
 * prepared statement and closes everything in a finally block. The list methods build lightweight
 * State and County objects without datasets and log failures instead of throwing. The single
 * lookups also parse each row's geometry from WKT into a one-attribute polygon feature and build a
 * feature dataset through LocationUtils. Their error paths differ: the state lookup rethrows,
 * while the county lookup returns null for SQL or driver errors.
 */
package ncsa.gis.location.utils;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.location.us.County;
import ncsa.gis.location.us.State;
import ncsa.gis.util.LocationUtils;
import ncsa.tools.common.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.referencing.crs.DefaultGeographicCRS;

public class JDBCLocationUtils implements USALocationUtils {

    /**
     * Messages are logged under the UsaUtils category, not under this class.
     */
    private final static Logger logger = Logger.getLogger(UsaUtils.class);
    /**
     * Set only by connect: it becomes true after the first successful probe and is never reset, so
     * a server lost later shows up only when a query fails.
     */
    private boolean connected = false;

    private static final String LOCATION_HOST = "gis-db.example";            //$NON-NLS-1$
    private static final String LOCATION_PORT = "5432";                      //$NON-NLS-1$
    private static final String LOCATION_DB = "roi";                         //$NON-NLS-1$
    private static final String LOCATION_USER = System.getProperty(
            "ncsa.gis.location.roi.user", "db_user");                        //$NON-NLS-1$ //$NON-NLS-2$
    private static final String LOCATION_PASSWORD = System.getProperty(
            "ncsa.gis.location.roi.password", "PASSWORD_PLACEHOLDER");       //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The user and password come from the system properties ncsa.gis.location.roi.user and
     * ncsa.gis.location.roi.password, the built-in account by default, and go to getConnection
     * beside the URL, which holds neither.
     */
    private static final String LOCATION_URL = "jdbc:postgresql://" //$NON-NLS-1$
            + LOCATION_HOST + ":" + LOCATION_PORT + "/" + LOCATION_DB; //$NON-NLS-1$ //$NON-NLS-2$

    public JDBCLocationUtils() {
    };

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public boolean connect() {
        // A cached success skips the probe entirely.
        if (this.connected)
            return true;
        String url = LOCATION_URL;
        try {
            // Loading the class registers the PostgreSQL driver with DriverManager, and throws
            // ClassNotFoundException if the driver jar is absent.
            Class.forName("org.postgresql.Driver"); //$NON-NLS-1$
            // Opens a connection only to prove that server and credentials work, then closes it at
            // once.
            DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD).close();
        }
        catch (SQLException ex) {
            logger.error("Failed to connect postgis server", ex); //$NON-NLS-1$
            // Leaving the flag false lets the next caller retry the probe.
            this.connected = false;
            return this.connected;
        }
        catch (ClassNotFoundException ex) {
            logger.error("Failed to connect postgis server", ex); //$NON-NLS-1$
            this.connected = false;
            return this.connected;
        }
        this.connected = true;
        return this.connected;
    }

    @Override
    public List<State> getStates() throws Exception {
        // Unlike getState, the query runs whatever connect returns; an unreachable server ends in
        // the catch below, and the list comes back empty.
        if (!connected)
            connect();
        String url = LOCATION_URL;
        List<State> states = new LinkedList<State>();
        // DISTINCT drops rows that repeat all three columns, so each code, abbreviation and name
        // triple appears once.
        String sqlString = "SELECT DISTINCT statefips, state, statename FROM stategencon"; //$NON-NLS-1$
        Connection conn = null;
        ResultSet rset = null;

        // TODO: Make this use a DB pool

        try {
            Class.forName("org.postgresql.Driver"); //$NON-NLS-1$
            conn = DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD);

            PreparedStatement ps = conn.prepareStatement(sqlString);
            rset = ps.executeQuery();
            while (rset.next()) {
                // Columns are read by position in SELECT order: code, abbreviation, name.
                String stateFips = rset.getString(1);
                String stateAbbreviation = rset.getString(2);
                String stateName = rset.getString(3);
                // No geometry is loaded here; getState builds a state with its dataset when one is
                // needed.
                State state = new State(stateFips, stateName, stateAbbreviation, null);
                states.add(state);
            }
        }
        catch (Throwable t) {
            // Any Throwable is logged rather than thrown, so a failure partway returns the states
            // read so far.
            logger.error(
                        ExceptionUtils.getFormattedErrorString(
                                    "Failed in getStatesFromPostGIS", t)); //$NON-NLS-1$
        }
        finally {
            try {
                if (rset != null)
                    rset.close();
                if (conn != null)
                    conn.close();
            }
            catch (SQLException ex) {
                // failures while closing are ignored
            }
        }
        return states;
    }

    @Override
    public State getState(String fipsCode) throws Exception {
        // Connects lazily, and if the probe still fails, throws instead of querying.
        if (!connected)
            connect();
        if (connected) {
            try {
                return getStateFromPostGIS(fipsCode);
            }
            catch (Exception e) {
                throw e;
            }
        }
        else
            throw new Exception("PostGIS not connected");
    }

    @Override
    public List<County> getCounties(String state) throws Exception {
        if (!connected)
            connect();

        String url = LOCATION_URL;

        List<County> counties = new LinkedList<County>();
        // The state argument is bound as the parameter and compared with the state column, so an
        // unknown value gives an empty list.
        String sqlString = "SELECT DISTINCT ctyfips, name FROM countygencon WHERE state = ?"; //$NON-NLS-1$

        Connection conn = null;
        ResultSet rset = null;

        // TODO: Make this use a DB pool

        try {
            Class.forName("org.postgresql.Driver"); //$NON-NLS-1$
            conn = DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD);
            PreparedStatement ps = conn.prepareStatement(sqlString);
            ps.setString(1, state);
            rset = ps.executeQuery();
            while (rset.next()) {
                String fipsCode = rset.getString(1);
                String name = rset.getString(2);
                // Shapes and properties are demand-loaded
                County county = new County(fipsCode, name, null);
                counties.add(county);
            }
        }
        catch (Throwable t) {
            // As in getStates, failures are logged and the counties read so far are returned.
            logger.error(
                        ExceptionUtils.getFormattedErrorString(
                                    "Failed in getCountiesFromPostGIS: " + state, t)); //$NON-NLS-1$
        }
        finally {
            try {
                if (rset != null)
                    rset.close();
                if (conn != null)
                    conn.close();
            }
            catch (SQLException ex) {
                // failures while closing are ignored
            }
        }
        return counties;
    }

    @Override
    public County getCounty(String fipsCode) throws Exception {
        if (!connected)
            connect();
        if (connected) {
            try {
                return getCountyFromPostGIS(fipsCode);
            }
            catch (Exception e) {
                throw e;
            }
        }
        else
            throw new Exception("PostGIS not connected");
    }

    private County getCountyFromPostGIS(String fipsCode) throws Exception {
        // Fetches the geometry as WKT text together with its SRID, so JTS can parse the shape and
        // the SRID can be put back.
        String sqlString = "SELECT AsText(the_geom) as the_geom," + " ctyfips, state, name," //$NON-NLS-1$ //$NON-NLS-2$
                    + " srid(the_geom)"
                    + " FROM countygencon WHERE ctyfips = ?"; //$NON-NLS-1$

        WKTReader wktReader = new WKTReader();
        FeatureCollection fc = FeatureCollections.newCollection();
        // Each row becomes a feature with one attribute, a non-nillable polygon named the_geom in
        // WGS84 longitude and latitude.
        FeatureTypeBuilder ftb = FeatureTypeBuilder.newInstance("region");
        ftb.addType(AttributeTypeFactory.newAttributeType("the_geom",
                                                          Polygon.class,
                                                          false,
                                                          null,
                                                          null,
                                                          DefaultGeographicCRS.WGS84));

        FeatureType featureType = ftb.getFeatureType();
        String url = LOCATION_URL;
        String CtyFips = null;
        String Name = null;
        Connection conn = null;
        ResultSet rset = null;

        try {
            Class.forName("org.postgresql.Driver"); //$NON-NLS-1$
            conn = DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD);
            PreparedStatement stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, fipsCode);
            rset = stmt.executeQuery();
            // Each matching row adds one feature and overwrites code and name, so with several
            // rows the last row's values are kept.
            while (rset.next()) {
                String wktGeometry = rset.getString(1);
                // getGeometryN(0) keeps only the first component: a MULTIPOLYGON of three polygons
                // contributes just the first, while a plain POLYGON is returned as itself.
                Geometry geometry = wktReader.read(wktGeometry).getGeometryN(0);
                int srid = rset.getInt(5);
                // WKT text carries no SRID, so the value from column 5 is stamped on the parsed
                // geometry.
                geometry.setSRID(srid);
                CtyFips = rset.getString(2);
                rset.getString(3);
                Name = rset.getString(4);
                fc.add(featureType.create(new Object[] { geometry }));
            }
        }
        catch (SQLException ex) {
            // SQL and driver errors are logged and give a null county; other exceptions, such as a
            // WKT parse failure, pass up to getCounty.
            logger.error(
                        ExceptionUtils.getFormattedErrorString(
                                    "Failed in getCountryFromPostGIS: " + fipsCode, ex)); //$NON-NLS-1$
            return null;
        }
        catch (ClassNotFoundException ex) {
            logger.error(
                        ExceptionUtils.getFormattedErrorString(
                                    "Failed in getCountryFromPostGIS: " + fipsCode, ex)); //$NON-NLS-1$
            return null;
        }
        finally {
            try {
                if (rset != null)
                    rset.close();
                if (conn != null)
                    conn.close();
            }
            catch (SQLException ex) {
                // failures while closing are ignored
            }
        }
        // With no matching row this is a county with null code and name and an empty feature
        // collection.
        return new County(CtyFips, Name, LocationUtils.createFeatureDataset(fc));
    }

    /**
     * Failures are logged and passed on to the caller. With no row, the State has null fields and
     * an empty collection.
     */
    private State getStateFromPostGIS(String fipsCode) throws Exception {
        String sqlString = "SELECT ASTEXT(the_geom) as the_geom,"
                    + " statefips, state, statename, SRID(the_geom)" //$NON-NLS-1$
                    + " FROM stategencon WHERE statefips = ?"; //$NON-NLS-1$
        WKTReader wktReader = new WKTReader();
        FeatureCollection fc = FeatureCollections.newCollection();
        FeatureTypeBuilder ftb = FeatureTypeBuilder.newInstance("region");
        ftb.addType(AttributeTypeFactory.newAttributeType("the_geom",
                                                          Polygon.class,
                                                          false,
                                                          null,
                                                          null,
                                                          DefaultGeographicCRS.WGS84));
        FeatureType featureType = ftb.getFeatureType();
        String url = LOCATION_URL;
        String stateFips = null;
        String stateAbbreviation = null;
        String stateName = null;


        Connection conn = null;
        ResultSet rset = null;

        // TODO: Make this use a DB pool

        try {
            Class.forName("org.postgresql.Driver"); //$NON-NLS-1$
            conn = DriverManager.getConnection(url, LOCATION_USER, LOCATION_PASSWORD);
            PreparedStatement ps = conn.prepareStatement(sqlString);
            ps.setString(1, fipsCode);
            rset = ps.executeQuery();
            // As in the county query, each row adds its first component geometry as one feature,
            // and the last row's code, abbreviation and name are kept.
            while (rset.next()) {
                String wktGeometry = rset.getString(1);
                Geometry geometry = wktReader.read(wktGeometry).getGeometryN(0);
                stateFips = rset.getString(2);
                stateAbbreviation = rset.getString(3);
                stateName = rset.getString(4);
                fc.add(featureType.create(new Object[] { geometry }));
            }
        }
        catch (Throwable t) {
            logger.error(
                        ExceptionUtils.getFormattedErrorString(
                                    "Failed in getStateFromPostGIS: " + fipsCode, t)); //$NON-NLS-1$
            throw new Exception("Failed in getStateFromPostGIS: " + fipsCode, t); //$NON-NLS-1$
        }
        finally {
            try {
                if (rset != null)
                    rset.close();
                if (conn != null)
                    conn.close();
            }
            catch (SQLException ex) {
                // failures while closing are ignored
            }
        }
        return new State(stateFips, stateName, stateAbbreviation, LocationUtils.createFeatureDataset(fc));
    }
}
