package ncsa.gis.location.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.location.us.County;
import ncsa.gis.location.us.State;
import ncsa.gis.locations.Location;
import ncsa.tools.common.types.Property;
import ncsa.tools.common.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class UsaUtils {
	private static final Logger logger = Logger.getLogger(UsaUtils.class);

	private static List<State> states = new LinkedList<State>();
	private static Map<State, List<County>> countiesInState = new HashMap<State, List<County>>();
	
	private static Map<String, County> fipsToCounty = new HashMap<String, County>();
	private static Map<String, State> fipsToState = new HashMap<String, State>();
	
	private static USALocationUtils utils = null;

	public static USALocationUtils getLocationUtils() {
		testConnection();
		return utils;
	}

	public static County getCountyFromName(String cname, State state) {
		List<County> counties = getCountiesInState(state);
		if(counties == null) {
			return null;
		}
		for (County county : counties) {
			// Exact, case-sensitive match against the cached county list.
			if(county.getName().equals(cname)) {
				return county;
			}
		}
		return null;
	}

	/**
	 * Returns the county for the given FIPS. If the county is not
	 * found, null is returned.
	 * 
	 * @param fips
	 */
	public static County getCountyForFips(String fips) {
		testConnection();
		
		County county = fipsToCounty.get(fips);
		if(county != null) {
			return county;
		}

		try {
			county = utils.getCounty(fips);
			// A null result is stored too, but it still reads as a miss, so the lookup is repeated
			// on the next call.
			fipsToCounty.put(fips, county);
			return county;
		} catch (Throwable e) {
			e.printStackTrace();
			logger.error(ExceptionUtils.getFormattedErrorString("Failed in getCountryForFips: "+fips, e));
		}
		return null;
	}

	/**
	 * Returns the counties in the given state.
	 * 
	 * @param state
	 * @return List<County>
	 */
	public static List<County> getCountiesInState(State state) {
		testConnection();
		
		List<County> counties = countiesInState.get(state);
		if(counties != null) {
			return counties;
		}
		
		try {
			counties = utils.getCounties(state.getFipsCode());
			// Later callers get this same cached list instance. Returns null if the fetch fails.
			countiesInState.put(state, counties);
			return counties;
		} catch (Throwable e) {
			logger.error(ExceptionUtils.getFormattedErrorString("Failed in getCountiesInState: "+state, e));
		}
		return null;
	}

	/**
	 * Returns the state associated with the given name.
	 * 
	 * @param statename
	 */
	public static State getStateFromName(String statename) {
		testConnection();
		
		List<State> allStates = getStates();
		if(allStates == null) {
			return null;
		}
		for (State state : allStates) {
			if (state.getName().equals(statename)) {
				return state;
			}
		}
		return null;
	}

	/**
	 * Returns the state for the given fips code. If the state is not found,
	 * null is returned.
	 * 
	 * @param fips
	 */
	public static State getStateFromFipsCode(String fips) {
		testConnection();
		
		// In case this is a county (or longer fips) then shorten to state
		if(fips.length() > 2) {
			fips = fips.substring(0, 2);
		}
		
		State state = fipsToState.get(fips);
		if(state != null) {
			return state;
		}
		
		try {
			state = utils.getState(fips);
			fipsToState.put(fips, state);
			return state;
		} catch (Throwable e) {
			logger.error(ExceptionUtils.getFormattedErrorString("Failed in getStateFromFipsCode: "+fips, e));
		}
		return null;
	}

	public static List<State> getStates() {
		testConnection();
		// An empty list counts as not yet loaded, so an empty result is fetched again on every
		// call. Returns null if the fetch fails.
		if(states.size() != 0) {
			return states;
		}
		
		try {
			states = utils.getStates();
			return states;
		} catch(Throwable e) {
			logger.error(ExceptionUtils.getFormattedErrorString("Failed in getStates", e));			
		}
		return null;
	}

	public static Location createLocationFromProperty(Property property) {
		testConnection();
		
		// Make a county location
		if (property.getName().equals("county")) {
			return new County(property);
		}

		// Make a state location
		if (property.getName().equals("state")) {
			return new State(property);
		}

		return null;
	}

	public static String getLocationStringFromDataset(
			DatasetProperties dataset) {
		testConnection();
		
		List<Property> properties = dataset.getProperties();

		// Get the location properties
		List<Property> locationProperties = new LinkedList<Property>();
		for (Property property : properties) {
			if (property.getCategory() != null && property.getCategory().equals("location")) {
				locationProperties.add(property);
			}
		}

		// "none" only means there are no location-category properties. If only states are present,
		// the result is an empty string.
		if(locationProperties.size() == 0) {
			return "none";
		}

		// Create a string of locations
		StringBuffer string = new StringBuffer();
		for (Property property : locationProperties) {
			if (property.getName().equals("county")) {
				County county = new County(property);
				// Every name gets a trailing separator, so two counties give "A, B, ".
				string.append(county.getName() + ", ");
			}
		}
		return string.toString();
	}

	/**
	 * Picks the backend once, on first use: PostGIS if connect() succeeds, otherwise the local
	 * file. After that the choice stays fixed for the life of the class.
	 */
	private static void testConnection() {
		if(utils == null) {
			USALocationUtils database = new PostGISLocationUtils();

			// See if we can connect to the database
			if (database.connect()) {
				utils = database;
			} else {
				// No database connection, use the local file
				utils = new LocalFileLocationUtils();
			}
		}
	}

}
