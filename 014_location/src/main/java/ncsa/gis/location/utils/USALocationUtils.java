package ncsa.gis.location.utils;

import java.util.List;

import ncsa.gis.location.us.County;
import ncsa.gis.location.us.State;

/**
 * Source of US states and counties with their boundary features. getCounties takes a state code,
 * while getState and getCounty take FIPS codes. Implementations connect on demand when not yet
 * connected.
 */
public interface USALocationUtils {
	/**
	 * It is to use to test whether USA location utilities is connected.
	 *
	 * @return true if connected
	 */
	boolean isConnected();
	
	/**
	 * It is to connect to the USA utilities database.
	 *
	 * @return true if the connection is successful
	 */
	boolean connect();
	
	/**
	 * Returns all states.
	 * 
	 * @return A list of states.
	 */
	List<State> getStates() throws Exception;
	
	/**
	 * Returns the counties of a state.
	 * 
	 * @param stateCode
	 *            The state code.
	 * @return A list of counties.
	 */
	List<County> getCounties(String stateCode) throws Exception;
	
	/**
	 * It is to extract a state from the whole U.S.
	 *
	 * @param stateFips FIPS code of the state.
	 * @return A State object with the Feature representing the State.
	 * @throws Exception
	 */
	State getState(String stateFips) throws Exception;
	
	/**
	 * It is to extract a county from the whole U.S.
	 *
	 * @param countyFips FIPS code of the county.
	 * @return A County object with the Feature representing the County.
	 * @throws Exception
	 */
	County getCounty(String countyFips) throws Exception;
}
