package ncsa.gis.location.utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.location.us.County;
import ncsa.gis.location.us.State;
import ncsa.gis.postgis.utils.JdbcUtils;
import ncsa.gis.postgis.utils.PostGISUtils;
import ncsa.gis.util.LocationUtils;

import org.apache.log4j.Logger;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.PropertyIsEqualTo;

/**
 * USA location utilities
 *
 */
public class PostGISLocationUtils implements USALocationUtils {
	// log4j initialization
	private final static Logger logger = Logger.getLogger(UsaUtils.class);

	// parameters of connecting the postgis roi database
	private final static String STATE_TABLE = "stategencon";
	/**
	 * Table names in the roi database. The attribute names used below are their lower-case column
	 * names.
	 */
	private final static String COUNTY_TABLE = "countygencon";
	private final static String ROI_DB = "roi";

	/**
	 * Becomes true only after both the connection check and the data store creation succeed.
	 * dataStore is set only in connect.
	 */
	private boolean connected = false;
	private DataStore dataStore;

	/**
	 * @return a boolean value indicate whether the location utilities is
	 *         connected
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * It is to connect the roi PostGIS database.
	 *
	 * @return true if it is successful to connect.
	 */
	public boolean connect() {
		// Once connected, later calls do nothing and return true. After a failure, the next call
		// tries again.
		if (connected) {
			return connected;
		}
		// Set first and cleared on each failure path, so the method returns true only if every
		// step below succeeded.
		connected = true;

		// check if the connection to the roi database is succeed
		if (!JdbcUtils.checkConnection(PostGISUtils
				.getDefaultConnectionMap(ROI_DB))) {
			connected = false;
			return connected;
		}

		try {
			// try to connect the roi database and return the PostGIS data store
			dataStore = PostGISUtils.createDataStore(ROI_DB);
		} catch (DatasetCreationException e) {
			logger.error("Failed to connect to database", e);
			connected = false;
		} catch (IOException e) {
			logger.error("Failed to connect to database", e);
			connected = false;
		}
		return connected;
	}

	/**
	 * It is to get all state information from roi database.
	 *
	 * @return a list of State objects
	 */
	public List<State> getStates() throws Exception {
		if (!connected) {
			connect();
		}

		List<State> list = new LinkedList<State>();
		FeatureCollection featureCollection = dataStore
				.getFeatureSource(STATE_TABLE).getFeatures();
		FeatureIterator iter = null;
		try {
			iter = featureCollection.features();
			while (iter.hasNext()) {
				Feature feature = iter.next();

				String stateFIPSCode = (String) feature
						.getAttribute("statefips");
				String stateName = (String) feature.getAttribute("statename");
				String stateCode = (String) feature.getAttribute("state");
				State state = new State(stateFIPSCode, stateName, stateCode,
						null);

				// Duplicate rows are dropped using State.equals. Each check scans the whole list.
				if (!list.contains(state)) {
					list.add(state);
				}
			}
		} finally {
			if (iter != null) {
				featureCollection.close(iter);
			}
		}
		// The ordering is whatever State's compareTo defines.
		Collections.sort(list);
		return list;
	}

	/**
	 * It is to get State information from roi database.
	 *
	 * @param stateFIPSCode a string specified state FIPS code.
	 * @return a State object
	 */
	public State getState(String stateFIPSCode) throws Exception {
		if (!connected) {
			connect();
		}

		if (connected) {
			return getStateFromPostGIS(stateFIPSCode);
		} else {
			throw new Exception("PostGIS not connected");
		}
	}

	/**
	 * It is to get County information from roi database.
	 *
	 * @param stateCode a string specified state code.
	 * @return a list of County objects
	 */
	public List<County> getCounties(String stateCode) throws Exception {
		if (!connected) {
			connect();
		}

		List<County> list = new LinkedList<County>();
		FeatureSource featureSource = dataStore
				.getFeatureSource(COUNTY_TABLE);
		FilterFactory ff = CommonFactoryFinder
				.getFilterFactory(GeoTools.getDefaultHints());
		// Filters on the state column with a state code, matching the getCounties contract, not a
		// FIPS prefix.
		PropertyIsEqualTo filter = ff.equals(ff.property("state"), ff.literal(stateCode));

		FeatureCollection featureCollection = featureSource
				.getFeatures(filter);
		FeatureIterator iter = null;
		try {
			iter = featureCollection.features();
			while (iter.hasNext()) {
				Feature feature = iter.next();
				String countyFIPSCode = (String) feature.getAttribute("ctyfips");
				String countyName = (String) feature.getAttribute("name");
				County county = new County(countyFIPSCode, countyName, null);
				if (!list.contains(county)) {
					list.add(county);
				}
			}
		} finally {
			if (iter != null) {
				featureCollection.close(iter);
			}
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * It is to get County information from roi database.
	 *
	 * @param countyFIPSCode a string specified county FIPS Code.
	 * @return a County object
	 */
	public County getCounty(String countyFIPSCode) throws Exception {
		if (!connected) {
			connect();
		}

		if (connected) {
			return getCountyFromPostGIS(countyFIPSCode);
		} else {
			throw new Exception("PostGIS not connected");
		}
	}

	/**
	 * Get a County object from PostGIS.
	 *
	 * @param countyFIPSCode a string specified county FIPS Code
	 * @return a County object
	 * @throws Exception
	 */
	private County getCountyFromPostGIS(String countyFIPSCode) throws Exception {
		FilterFactory ff = CommonFactoryFinder
				.getFilterFactory(GeoTools.getDefaultHints());
		PropertyIsEqualTo filter = ff.equals(ff.property("ctyfips"),
				ff.literal(countyFIPSCode));

		FeatureCollection featureCollection = dataStore
				.getFeatureSource(COUNTY_TABLE).getFeatures(filter);
		FeatureIterator iter = null;

		String countyFIPS = null;
		String countyName = null;
		try {
			iter = featureCollection.features();
			// The attributes come from the first match only, but every matching feature goes into
			// the dataset below.
			if (iter.hasNext()) {
				Feature feature = iter.next();
				countyFIPS = (String) feature.getAttribute("ctyfips");
				countyName = (String) feature.getAttribute("name");
			}
		} finally {
			if (iter != null) {
				featureCollection.close(iter);
			}
		}
		// The iterator is already closed, and the collection is handed on whole. With no match,
		// fips and name are null.
		return new County(countyFIPS, countyName, LocationUtils.createFeatureDataset(featureCollection));
	}

	/**
	 * Get a State object from PostGIS.
	 *
	 * @param stateFIPSCode a string specified state FIPS Code
	 * @return a State object
	 * @throws Exception
	 */
	private State getStateFromPostGIS(String stateFIPSCode) throws Exception {
		FilterFactory ff = CommonFactoryFinder
				.getFilterFactory(GeoTools.getDefaultHints());
		PropertyIsEqualTo filter = ff.equals(ff.property("statefips"),
				ff.literal(stateFIPSCode));

		FeatureCollection featureCollection = dataStore
				.getFeatureSource(STATE_TABLE).getFeatures(filter);
		FeatureIterator iter = null;

		String stateFIPS = null;
		String stateName = null;
		String stateCode = null;
		try {
			iter = featureCollection.features();
			if (iter.hasNext()) {
				Feature feature = iter.next();
				stateFIPS = (String) feature.getAttribute("statefips");
				stateName = (String) feature.getAttribute("statename");
				stateCode = (String) feature.getAttribute("state");
			}
		} finally {
			if (iter != null) {
				featureCollection.close(iter);
			}
		}
		// With no match, fips, name and code are null and the dataset wraps an empty collection.
		return new State(stateFIPS, stateName, stateCode, LocationUtils.createFeatureDataset(featureCollection));
	}
}
