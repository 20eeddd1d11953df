/*
 * Picks bridges to retrofit within a budget by ranking them. execute first runs the shared traffic
 * assignment once per bridge in the cost map, on a network where only that bridge's links keep 1%
 * of their capacity. It then ranks the bridges by resulting TSTT, highest first. Next it takes
 * bridges in that order while the summed cost fits the budget, gives each the same retrofit type,
 * and runs the assignment once more on the network damaged under that scheme. The getters expose
 * what execute stored.
 */
package ncsa.maeviz.nbsr.optimization;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ncsa.gis.network.AbstractTrafficAssignment;
import ncsa.maeviz.nbsr.tasks.DamagedTranspNetwork;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class OptDirect {
	private final Logger logger = Logger.getLogger(this.getClass());

	private AbstractTrafficAssignment trafficAssignment;
	private DamagedTranspNetwork damagedNetwork;
	private double totalBudgetCost;
	private Map<String, Map<String, Double>> actualRetrofitCost;
	/**
	 * Holds the ranking, keyed by TSTT with the bridge name as value, and is rebuilt on each
	 * execute call.
	 */
	private Map<Double, String> tsttByBridge;
	private String retrofit;
	private String timeFieldName;
	private double optimizedTSTT;
	private Map<String, String> optimizedRetrofitScheme;
	private Map<Integer, Map<String, Double>> optimizedLinkResult;

	// Constructor
	public OptDirect(AbstractTrafficAssignment trafficAssignment, DamagedTranspNetwork damagedNetwork,
			double totalBudgetCost, Map<String, Map<String, Double>> actualRetrofitCost, String retrofit, String timeFieldName)
			throws IOException {
		// Only stores its arguments; no assignment runs until execute.
		this.trafficAssignment = trafficAssignment;
		this.damagedNetwork = damagedNetwork;
		this.totalBudgetCost = totalBudgetCost;
		this.actualRetrofitCost = actualRetrofitCost;
		this.retrofit = retrofit;
		this.timeFieldName = timeFieldName;
	}

	// Execute the OptDirect:
	public void execute(IProgressMonitor monitor) {
		// Each bridge counts 10 units and the final run another 10, so 3 bridges give a total of
		// 40.
		monitor.beginTask("NBSR optimization - Direction Method",
				(actualRetrofitCost.size() + 1) * 10);
		logger.debug("Executing Direct Method...");

		// Comparator to sort TSTT in desc order
		Comparator<Double> tsttComparator = new Comparator<Double>() {
			@Override
			public int compare(Double d1, Double d2) {
				// A larger TSTT sorts first, so the bridge whose loss slows traffic most heads the
				// ranking.
				if (d1 > d2) {
					return -1;
				} else if (d1 < d2) {
					return 1;
				} else {
					// Equal TSTT values stay as separate entries, later ones after earlier ones.
					return 1;
				}
			}
		};

		// TSTT of the network with each single bridge damaged
		tsttByBridge = new TreeMap<Double, String>(tsttComparator);
		// The one trafficAssignment is reused, so setNetwork and setTitle must precede each
		// execute. A bridge whose run throws is left out of the ranking but still counts 10 units.
		for (String bridgeName : actualRetrofitCost.keySet()) {
			try {
				trafficAssignment.setNetwork(damagedNetwork
						.getDamagedNetworkByBridge(bridgeName));
				trafficAssignment.setTitle("DM_" + bridgeName);
				trafficAssignment.execute();
				tsttByBridge.put(trafficAssignment.getTstt(), bridgeName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			monitor.worked(10);
		}

		logger.debug("Retrofit Scheme selected: " + retrofit);

		Iterator<Map.Entry<Double, String>> itr = tsttByBridge.entrySet().iterator();
		List<String> selectedBridgeName = new LinkedList<String>();
		double costSum = 0;
		// Stops at the first bridge that would overrun the budget rather than skipping it. With a
		// budget of 100 and ranked costs 60, 50 and 30, the sum reaches 60, then 60+50=110 breaks
		// the loop, so the 30 is never tried although 90 would fit.
		while (itr.hasNext()) {
			String bridgeName = itr.next().getValue();
			// The value is unboxed, so every ranked bridge needs a cost under the retrofit key.
			double currBridgeCost = actualRetrofitCost.get(bridgeName).get(
					retrofit);
			logger.debug(bridgeName + " cost: " + currBridgeCost);
			if (costSum + currBridgeCost > totalBudgetCost) {
				break;
			} else {
				costSum += currBridgeCost;
				selectedBridgeName.add(bridgeName);
				logger.debug("Sum of cost: " + costSum + " selected bridges: "
						+ selectedBridgeName);
			}
		}

		// Bridges absent from this scheme are built with retrofit type "no" in the damaged
		// network.
		Map<String, String> retrofitScheme = new HashMap<String, String>();
		for (String s : selectedBridgeName) {
			retrofitScheme.put(s, retrofit);
		}

		optimizedRetrofitScheme = retrofitScheme;

		// timeFieldName acts as the damage state key, such as day0, that picks which functionality
		// value scales each link's capacity.
		trafficAssignment.setNetwork(damagedNetwork
				.getDamagedNetworkByRetrofitScheme(retrofitScheme,
						timeFieldName));
		trafficAssignment.setTitle("DM_Optimal");
		// If this run fails, an unchecked exception is thrown, while optimizedRetrofitScheme is
		// already set.
		try {
			trafficAssignment.execute();
			optimizedTSTT = trafficAssignment.getTstt(); // optimized TSTT
			optimizedLinkResult = trafficAssignment.getLinkResult();
			logger.debug("Direct Method Result TSTT: "
					+ trafficAssignment.getTstt());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Traffic assignment failed for the selected retrofit scheme", e);
		}
		// These final 10 units bring the reported work up to the total set in beginTask.
		monitor.worked(10);
		monitor.done();
	}

	/**
	 * Returns the optimized TSTT.
	 */
	public double getOptimizedTSTT() {
		// Stays 0.0 until the final run in execute succeeds.
		return optimizedTSTT;
	}

	/**
	 * Returns the link results of the optimized retrofit scheme.
	 */
	public Map<Integer, Map<String, Double>> getOptimizedLinkResult() {
		// Stays null until the final run in execute succeeds.
		return optimizedLinkResult;
	}

	/**
	 * Returns an optimized retrofit scheme.
	 */
	public Map<String, String> getOptimizedRetrofitScheme() {
		// Stays null before execute, and is set before the final run, so it holds the scheme even
		// if that run throws.
		return optimizedRetrofitScheme;
	}
}
