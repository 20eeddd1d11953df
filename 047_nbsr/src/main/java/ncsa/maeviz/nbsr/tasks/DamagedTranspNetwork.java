package ncsa.maeviz.nbsr.tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;

import org.apache.log4j.Logger;

/**
 * Derives damaged copies of a road network by scaling link capacity with bridge functionality,
 * which is given as a percentage per bridge, retrofit type and day.
 */
public class DamagedTranspNetwork {
	private final Logger logger = Logger.getLogger(this.getClass());
	private final String CAPACITY_KEY = "capacity"; // the field of the capacity

	private Graph undamagedNetwrok;
	private Map<String, Map<String, Double>> allBridgeFuncResult;
	private Map<String, String> bridgeLinkMap = new HashMap<String, String>();

	/** Constructor using the undamaged network and bridge functionality results */
	public DamagedTranspNetwork(Graph undamagedNetwork,
			Map<String, Map<String, Double>> allBridgeFunctionalityResults) {
		this(undamagedNetwork, allBridgeFunctionalityResults, null);
	}

	/** Constructor using the undamaged network, bridge functionality results and bridge-to-link map */
	public DamagedTranspNetwork(Graph undamagedNetwork,
			Map<String, Map<String, Double>> allBridgeFunctionalityResults,
			Map<String, String> bridgeLinkMap) {
		this.undamagedNetwrok = undamagedNetwork;
		this.allBridgeFuncResult = allBridgeFunctionalityResults;
		this.bridgeLinkMap = bridgeLinkMap;

		if (bridgeLinkMap == null) {
			buildBridgeLinkMap();
		}
	}

	private void buildBridgeLinkMap() {
	}

	/**
	 * Builds link ID -> day -> functionality with one retrofit type applied to every bridge in
	 * bridgeLinkMap. Each bridge needs all five "<type>-dayN" entries, because a missing one
	 * throws on unboxing.
	 */
	private Map<String, Map<String, Double>> getFunctionalityByOneRetrofit(
			String retrofitType) {
		Map<String, Map<String, Double>> functionalityInNetwork = new HashMap<String, Map<String, Double>>();
		for (String bridgeID : bridgeLinkMap.keySet()) {

			String linkID = bridgeLinkMap.get(bridgeID);
			Map<String, Double> functionalityInBridge = allBridgeFuncResult
					.get(bridgeID);
			double day0 = functionalityInBridge.get(retrofitType + "-day0");
			double day1 = functionalityInBridge.get(retrofitType + "-day1");
			double day3 = functionalityInBridge.get(retrofitType + "-day3");
			double day7 = functionalityInBridge.get(retrofitType + "-day7");
			double day30 = functionalityInBridge.get(retrofitType	+ "-day30");
			Map<String, Double> newFunctionality = new HashMap<String, Double>();
			newFunctionality.put("day0", day0);
			newFunctionality.put("day1", day1);
			newFunctionality.put("day3", day3);
			newFunctionality.put("day7", day7);
			newFunctionality.put("day30", day30);

			// if the functionalityInNetwork already has the linkID, compare the old and new one and only
			// keep smaller value of each of the dmgState. Otherwise, put the entire set into hashmap
			if (functionalityInNetwork.containsKey(linkID)) {
				Map<String, Double> originalDmgStates = functionalityInNetwork.get(linkID);
				// Dealing with 5 components of dmg state
				for (String dmgEl : newFunctionality.keySet()) {
					// Example: two bridges on one link at 80 and 60 for day1 leave that link at
					// 60, so the link is limited by its weakest bridge.
					if(newFunctionality.get(dmgEl) < originalDmgStates.get(dmgEl)){
						originalDmgStates.put(dmgEl, newFunctionality.get(dmgEl));
					}
				}
			} else {
				functionalityInNetwork.put(linkID, newFunctionality);
			}
		}

		return functionalityInNetwork;
	}

	/**
	 * Same as getFunctionalityByOneRetrofit, except that each bridge takes its type from
	 * retrofitScheme. Bridges not in the scheme use "no", so the data must also hold "no-dayN"
	 * entries for them.
	 */
	private Map<String, Map<String, Double>> getFunctionalityByRetrofitScheme(
			Map<String, String> retrofitScheme) {
		Map<String, Map<String, Double>> functionalityInNetwork = new HashMap<String, Map<String, Double>>();

		for (String bridgeID : bridgeLinkMap.keySet()) {
			String linkID = bridgeLinkMap.get(bridgeID);
			Map<String, Double> functionalityInBridge = allBridgeFuncResult.get(bridgeID);
			String retrofitType = "no";
			if (retrofitScheme.containsKey(bridgeID)) {
				retrofitType = retrofitScheme.get(bridgeID);
			}

			double day0 = functionalityInBridge.get(retrofitType + "-day0");
			double day1 = functionalityInBridge.get(retrofitType + "-day1");
			double day3 = functionalityInBridge.get(retrofitType + "-day3");
			double day7 = functionalityInBridge.get(retrofitType + "-day7");
			double day30 = functionalityInBridge.get(retrofitType + "-day30");
			Map<String, Double> newFunctionality = new HashMap<String, Double>();
			newFunctionality.put("day0", day0);
			newFunctionality.put("day1", day1);
			newFunctionality.put("day3", day3);
			newFunctionality.put("day7", day7);
			newFunctionality.put("day30", day30);

			// if the functionalityInNetwork already has the linkID, compare the old and new one and only
			// keep smaller value of each of the dmgState. Otherwise, put the entire set into hashmap
			if (functionalityInNetwork.containsKey(linkID)) {
				Map<String, Double> originalDmgStates = functionalityInNetwork.get(linkID);
				// Dealing with 5 components of dmg state
				for (String dmgEl : newFunctionality.keySet()) {
					if(newFunctionality.get(dmgEl) < originalDmgStates.get(dmgEl)){
						originalDmgStates.put(dmgEl, newFunctionality.get(dmgEl));
					}
				}
			} else {
				functionalityInNetwork.put(linkID, newFunctionality);
			}
		}

		return functionalityInNetwork;
	}

	/**
	 * Returns the damaged network by Retrofit type (including Day0 to Day30)
	 */
	public Graph getDamagedNetworkByOneRetrofit(String retrofitType, String dmgState) {
		Graph damagedNetwork = undamagedNetwrok.clone();
		Map<Integer, Link> listLinks = damagedNetwork.getLinks();

		Map<String, Map<String, Double>> functionalityInNetwork = new HashMap<String, Map<String, Double>>();
		functionalityInNetwork = this.getFunctionalityByOneRetrofit(retrofitType);

		// Returns null rather than an unscaled network when no bridge maps to a link, so callers
		// must check the result.
		if(functionalityInNetwork.size() == 0){
			logger.error("No functionality data available");
			return null;
		}

		// Scale the capacity of each link by the bridge functionality
		for (String currentLID : functionalityInNetwork.keySet()) {
			Map<String, Double> functionalityForLID = functionalityInNetwork.get(currentLID);

			// One string link ID can map to several integer link IDs in the graph, and all of them
			// get the same factor.
			for (Integer link : damagedNetwork.getLinkIds(currentLID)) {
				Link agg_link = listLinks.get(link);

				// Assign dmg state to the found links
				Map<String, Double> agg_link_val = agg_link.getValues();
				double curr_capacity = agg_link_val.get(CAPACITY_KEY).doubleValue();
				// dmgState must be one of day0, day1, day3, day7 or day30. Functionality is a
				// percentage: 45 gives a factor of 0.45, so capacity 2000 becomes 900.
				double scale_factor = functionalityForLID.get(dmgState) / 100.0;

				// Factors at or below 0.01 are raised to 0.01 so no link reaches zero capacity.
				// Functionality of 0 or 0.5 both yield 1%.
				if (scale_factor <= 0.01) { // keep at least 1% of the capacity
					scale_factor = 0.01;
				}

				double reassigned_captcity = curr_capacity * scale_factor;
				agg_link_val.put(CAPACITY_KEY, reassigned_captcity);
			}
		}

		return damagedNetwork;
	}

	/**
	 * Returns the damaged network by retrofit scheme.
	 */
	public Graph getDamagedNetworkByRetrofitScheme(Map<String, String> retrofitScheme, String dmgState) {
		Graph damagedNetwork = undamagedNetwrok.clone();
		Map<Integer, Link> listLinks = damagedNetwork.getLinks();

		Map<String, Map<String, Double>> functionalityInNetwork = new HashMap<String, Map<String, Double>>();
		functionalityInNetwork = this.getFunctionalityByRetrofitScheme(retrofitScheme);

		if(functionalityInNetwork.size() == 0){
			logger.error("No functionality data available");
			return null;
		}

		// Set capacity for all links based on the retrofit scheme
		for (String currentLID : functionalityInNetwork.keySet()) {
			Map<String, Double> functionalityForLID = functionalityInNetwork.get(currentLID);

			for (Integer link : damagedNetwork.getLinkIds(currentLID)) {
				Link agg_link = listLinks.get(link);

				// Assign dmg state to the found links
				Map<String, Double> agg_link_val = agg_link.getValues();
				double curr_capacity = agg_link_val.get(CAPACITY_KEY);
				// Same percentage scaling and 1% floor as getDamagedNetworkByOneRetrofit, but each
				// bridge uses the day value for its own retrofit type.
				double scale_factor = functionalityForLID.get(dmgState) / 100.0;

				if (scale_factor <= 0.01) { // keep at least 1% of the capacity
					scale_factor = 0.01;
				}

				double reassigned_captcity = curr_capacity * scale_factor;
				agg_link_val.put(CAPACITY_KEY, reassigned_captcity);
			}
		}

		return damagedNetwork;
	}

	/**
	 * Returns the damaged network by Bridge.
	 */
	public Graph getDamagedNetworkByBridge(String bridge){
		Graph damagedNetwork = undamagedNetwrok.clone();
		Map<Integer, Link> listLinks = damagedNetwork.getLinks();

		// Reduce capacity to 1% for that bridge
		for(Integer link: damagedNetwork.getLinkIds(bridgeLinkMap.get(bridge))){
			Link agg_link = listLinks.get(link);
			Map<String, Double> agg_link_val = agg_link.getValues();
			double curr_capacity = agg_link_val.get(CAPACITY_KEY);
			// The fixed 1% matches the floor used for functionality scaling, so losing this bridge
			// looks the same as a bridge at 0% functionality.
			double scale_factor = 0.01;
			double reassigned_captcity = curr_capacity * scale_factor;
			agg_link_val.put(CAPACITY_KEY, reassigned_captcity);
		}

		return damagedNetwork;
	}
}
