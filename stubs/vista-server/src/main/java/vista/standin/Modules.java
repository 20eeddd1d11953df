/*
 * Stand-in for the modules of the Vista server that the program's client runs, in its order:
 * manage-data, cellgen, profiler, msa-dta, update-cost-dta and veh2db. A plain dynamic traffic
 * assignment: vehicles on shortest paths, moved through point queues, with paths chosen by the
 * method of successive averages.
 */
package vista.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * The modules, on the network database the client fills: linkdetails (length in feet, speed in
 * miles per minute, capacity in vehicles per hour), nodes, static_od (trips of each origin and
 * destination) and demand_profile (the fraction of the trips departing between a start and an end
 * time, in seconds).
 * <ul>
 * <li>manage-data checks that the links and trips join known nodes;</li>
 * <li>cellgen keeps the time step of its option -T (seconds) as the option cell-time-step;</li>
 * <li>profiler makes the vehicles: each trip's share of each profile, departing evenly over its
 * time (all at 0 without a profile);</li>
 * <li>msa-dta gives each vehicle the shortest path at free-flow travel times;</li>
 * <li>update-cost-dta repeats: simulate, then move every k-th vehicle (k = 2, 3, ...) to the path
 * that is shortest at the travel times the vehicles met;</li>
 * <li>veh2db simulates the paths and stores each vehicle's departure and exit times in
 * vehicle_path_time, and each link's travel time (in time steps) and outflow per time step in
 * link_result, which link_traveltime and link_flow_out read.</li>
 * </ul>
 * The simulation is a point queue per link: a vehicle leaves a link its free-flow time after
 * entering, but not sooner than 3600 / capacity seconds after the vehicle before it.
 */
public class Modules {

	public static final List<String> NAMES = Arrays.asList("manage-data", "cellgen", "profiler", "msa-dta",
			"update-cost-dta", "veh2db");

	/** the number of path updates of update-cost-dta */
	private static final int ITERATIONS = 10;

	private final Connection db;

	private final Map<String, String> options;

	/** by link id: source node, destination node, free-flow time (s), headway (s) */
	private Map<Integer, double[]> links = new HashMap<Integer, double[]>();

	/** by vehicle id: origin, destination, departure (s) */
	private Map<Integer, double[]> vehicles = new HashMap<Integer, double[]>();

	/** by vehicle id: its links in order */
	private Map<Integer, int[]> paths = new HashMap<Integer, int[]>();

	public Modules(Connection db, Map<String, String> options) {
		this.db = db;
		this.options = options;
	}

	public void run(String module) throws SQLException {
		try {
			if (module.equals("manage-data")) {
				manageData();
			} else if (module.equals("cellgen")) {
				Statement statement = db.createStatement();
				statement.execute("DELETE FROM options WHERE name = 'cell-time-step'");
				statement.close();
				PreparedStatement insert = db.prepareStatement("INSERT INTO options VALUES ('cell-time-step', ?)");
				insert.setInt(1, Integer.parseInt(options.containsKey("-T") ? options.get("-T") : "6"));
				insert.executeUpdate();
				insert.close();
			} else if (module.equals("profiler")) {
				profile();
			} else if (module.equals("msa-dta")) {
				readLinks();
				readVehicles();
				Map<Integer, Double> freeFlow = new HashMap<Integer, Double>();
				for (int link : links.keySet()) {
					freeFlow.put(link, links.get(link)[2]);
				}
				choosePaths(freeFlow, 1);
				writePaths();
			} else if (module.equals("update-cost-dta")) {
				readLinks();
				readVehicles();
				readPaths();
				for (int k = 2; k <= ITERATIONS; k++) {
					choosePaths(meanTravelTimes(simulate()), k);
				}
				writePaths();
			} else if (module.equals("veh2db")) {
				readLinks();
				readVehicles();
				readPaths();
				store(simulate());
			}
		} finally {
			db.close();
		}
	}

	private void manageData() throws SQLException {
		Set<Integer> nodes = new HashSet<Integer>(ints("SELECT id FROM nodes"));
		if (nodes.isEmpty() || ints("SELECT id FROM linkdetails").isEmpty())
			throw new SQLException("The network has no nodes or no links");
		List<Integer> ends = ints("SELECT source FROM linkdetails UNION SELECT destination FROM linkdetails"
				+ " UNION SELECT origin FROM static_od UNION SELECT destination FROM static_od");
		if (!nodes.containsAll(ends))
			throw new SQLException("Links or trips name unknown nodes");
	}

	private List<Integer> ints(String query) throws SQLException {
		List<Integer> values = new ArrayList<Integer>();
		Statement statement = db.createStatement();
		ResultSet rs = statement.executeQuery(query);
		while (rs.next()) {
			values.add(rs.getInt(1));
		}
		statement.close();
		return values;
	}

	private void profile() throws SQLException {
		List<double[]> profile = new ArrayList<double[]>();
		Statement statement = db.createStatement();
		ResultSet rs = statement.executeQuery("SELECT fraction, start_time, end_time FROM demand_profile");
		while (rs.next()) {
			profile.add(new double[] { rs.getDouble(1), rs.getDouble(2), rs.getDouble(3) });
		}
		if (profile.isEmpty())
			profile.add(new double[] { 1, 0, 0 });
		statement.execute("DELETE FROM vehicles");
		PreparedStatement insert = db.prepareStatement("INSERT INTO vehicles VALUES (?, ?, ?, ?)");
		rs = statement.executeQuery("SELECT origin, destination, demand FROM static_od ORDER BY id");
		int id = 0;
		while (rs.next()) {
			for (double[] share : profile) {
				long n = Math.round(rs.getInt(3) * share[0]);
				for (int i = 0; i < n; i++) {
					insert.setInt(1, ++id);
					insert.setInt(2, rs.getInt(1));
					insert.setInt(3, rs.getInt(2));
					insert.setDouble(4, share[1] + (share[2] - share[1]) * (i + 0.5) / n);
					insert.addBatch();
				}
			}
		}
		insert.executeBatch();
		insert.close();
		statement.close();
	}

	private void readLinks() throws SQLException {
		Statement statement = db.createStatement();
		ResultSet rs = statement.executeQuery("SELECT id, source, destination, length, speed, capacity FROM linkdetails");
		while (rs.next()) {
			// feet over miles per minute (88 feet per second each)
			double freeFlow = rs.getDouble(4) / (rs.getDouble(5) * 88);
			double headway = 3600 / Math.max(rs.getDouble(6), 1e-9);
			links.put(rs.getInt(1), new double[] { rs.getInt(2), rs.getInt(3), freeFlow, headway });
		}
		statement.close();
	}

	private void readVehicles() throws SQLException {
		Statement statement = db.createStatement();
		ResultSet rs = statement.executeQuery("SELECT id, origin, destination, departure FROM vehicles");
		while (rs.next()) {
			vehicles.put(rs.getInt(1), new double[] { rs.getInt(2), rs.getInt(3), rs.getDouble(4) });
		}
		statement.close();
	}

	private void readPaths() throws SQLException {
		Map<Integer, List<Integer>> read = new HashMap<Integer, List<Integer>>();
		Statement statement = db.createStatement();
		ResultSet rs = statement.executeQuery("SELECT vehicle, link FROM vehicle_paths ORDER BY vehicle, seq");
		while (rs.next()) {
			if (!read.containsKey(rs.getInt(1)))
				read.put(rs.getInt(1), new ArrayList<Integer>());
			read.get(rs.getInt(1)).add(rs.getInt(2));
		}
		statement.close();
		for (int vehicle : read.keySet()) {
			int[] path = new int[read.get(vehicle).size()];
			for (int i = 0; i < path.length; i++) {
				path[i] = read.get(vehicle).get(i);
			}
			paths.put(vehicle, path);
		}
	}

	private void writePaths() throws SQLException {
		Statement statement = db.createStatement();
		statement.execute("DELETE FROM vehicle_paths");
		statement.close();
		PreparedStatement insert = db.prepareStatement("INSERT INTO vehicle_paths VALUES (?, ?, ?)");
		for (int vehicle : paths.keySet()) {
			int[] path = paths.get(vehicle);
			for (int i = 0; i < path.length; i++) {
				insert.setInt(1, vehicle);
				insert.setInt(2, i);
				insert.setInt(3, path[i]);
				insert.addBatch();
			}
		}
		insert.executeBatch();
		insert.close();
	}

	/**
	 * Gives every k-th vehicle (in id order) the shortest path at the link travel times; a vehicle
	 * whose destination can not be reached has none.
	 */
	private void choosePaths(Map<Integer, Double> times, int k) {
		Map<String, int[]> shortest = new HashMap<String, int[]>();
		List<Integer> ids = new ArrayList<Integer>(vehicles.keySet());
		Collections.sort(ids);
		for (int i = 0; i < ids.size(); i++) {
			if ((i + 1) % k != 0)
				continue;
			double[] vehicle = vehicles.get(ids.get(i));
			String od = (int) vehicle[0] + "-" + (int) vehicle[1];
			if (!shortest.containsKey(od))
				shortest.put(od, shortestPath((int) vehicle[0], (int) vehicle[1], times));
			if (shortest.get(od) == null)
				paths.remove(ids.get(i));
			else
				paths.put(ids.get(i), shortest.get(od));
		}
	}

	/**
	 * Dijkstra's method; null when the destination can not be reached.
	 */
	private int[] shortestPath(int origin, int destination, Map<Integer, Double> times) {
		final Map<Integer, Double> distance = new HashMap<Integer, Double>();
		Map<Integer, Integer> via = new HashMap<Integer, Integer>();
		PriorityQueue<Integer> queue = new PriorityQueue<Integer>(11, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(distance.get(a), distance.get(b));
			}
		});
		distance.put(origin, 0.0);
		queue.add(origin);
		Set<Integer> done = new HashSet<Integer>();
		while (!queue.isEmpty()) {
			int node = queue.poll();
			if (!done.add(node))
				continue;
			for (int link : links.keySet()) {
				double[] l = links.get(link);
				int next = (int) l[1];
				if ((int) l[0] != node || done.contains(next))
					continue;
				double d = distance.get(node) + times.get(link);
				if (!distance.containsKey(next) || d < distance.get(next)) {
					distance.put(next, d);
					via.put(next, link);
					queue.add(next);
				}
			}
		}
		if (!distance.containsKey(destination))
			return null;
		LinkedList<Integer> path = new LinkedList<Integer>();
		for (int node = destination; node != origin; node = (int) links.get(via.get(node))[0]) {
			path.addFirst(via.get(node));
		}
		int[] result = new int[path.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = path.get(i);
		}
		return result;
	}

	/**
	 * Moves the vehicles along their paths in time order.
	 * 
	 * @return the link traversals: link, vehicle, entry time, exit time
	 */
	private List<double[]> simulate() {
		PriorityQueue<double[]> events = new PriorityQueue<double[]>(11, new Comparator<double[]>() {
			public int compare(double[] a, double[] b) {
				// by time, then by vehicle
				return a[0] != b[0] ? Double.compare(a[0], b[0]) : Double.compare(a[1], b[1]);
			}
		});
		for (int vehicle : paths.keySet()) {
			if (paths.get(vehicle).length > 0)
				events.add(new double[] { vehicles.get(vehicle)[2], vehicle, 0 });
		}
		Map<Integer, Double> lastExit = new HashMap<Integer, Double>();
		List<double[]> traversals = new ArrayList<double[]>();
		while (!events.isEmpty()) {
			double[] event = events.poll();
			int[] path = paths.get((int) event[1]);
			int link = path[(int) event[2]];
			double exit = event[0] + links.get(link)[2];
			if (lastExit.containsKey(link))
				exit = Math.max(exit, lastExit.get(link) + links.get(link)[3]);
			lastExit.put(link, exit);
			traversals.add(new double[] { link, event[1], event[0], exit });
			if (event[2] + 1 < path.length)
				events.add(new double[] { exit, event[1], event[2] + 1 });
		}
		return traversals;
	}

	/**
	 * The mean time the vehicles took on each link; the free-flow time on links none took.
	 */
	private Map<Integer, Double> meanTravelTimes(List<double[]> traversals) {
		Map<Integer, double[]> sums = new HashMap<Integer, double[]>();
		for (double[] t : traversals) {
			if (!sums.containsKey((int) t[0]))
				sums.put((int) t[0], new double[2]);
			sums.get((int) t[0])[0] += t[3] - t[2];
			sums.get((int) t[0])[1]++;
		}
		Map<Integer, Double> times = new HashMap<Integer, Double>();
		for (int link : links.keySet()) {
			double[] sum = sums.get(link);
			times.put(link, sum == null ? links.get(link)[2] : sum[0] / sum[1]);
		}
		return times;
	}

	private void store(List<double[]> traversals) throws SQLException {
		Statement statement = db.createStatement();
		ResultSet rs = statement.executeQuery("SELECT link_traveltime_step()");
		rs.next();
		double step = rs.getInt(1);
		statement.execute("DELETE FROM vehicle_path_time");
		statement.execute("DELETE FROM link_result");
		statement.close();

		// exit of each vehicle's last link; by link and step: entries, their time, exits
		Map<Integer, Double> exits = new HashMap<Integer, Double>();
		Map<Integer, Map<Integer, double[]>> byStep = new HashMap<Integer, Map<Integer, double[]>>();
		for (double[] t : traversals) {
			int vehicle = (int) t[1];
			if (paths.get(vehicle)[paths.get(vehicle).length - 1] == (int) t[0])
				exits.put(vehicle, t[3]);
			if (!byStep.containsKey((int) t[0]))
				byStep.put((int) t[0], new HashMap<Integer, double[]>());
			Map<Integer, double[]> steps = byStep.get((int) t[0]);
			int in = (int) (t[2] / step);
			int out = (int) (t[3] / step);
			for (int s : new int[] { in, out }) {
				if (!steps.containsKey(s))
					steps.put(s, new double[3]);
			}
			steps.get(in)[0]++;
			steps.get(in)[1] += (t[3] - t[2]) / step;
			steps.get(out)[2]++;
		}
		PreparedStatement times = db.prepareStatement("INSERT INTO vehicle_path_time VALUES (?, ?, ?)");
		for (int vehicle : exits.keySet()) {
			times.setInt(1, vehicle);
			times.setDouble(2, vehicles.get(vehicle)[2]);
			times.setDouble(3, exits.get(vehicle));
			times.addBatch();
		}
		times.executeBatch();
		times.close();
		PreparedStatement results = db.prepareStatement("INSERT INTO link_result VALUES (?, ?, ?, ?)");
		for (int link : byStep.keySet()) {
			for (int s : byStep.get(link).keySet()) {
				double[] values = byStep.get(link).get(s);
				results.setInt(1, link);
				results.setInt(2, s);
				if (values[0] > 0)
					results.setDouble(3, values[1] / values[0]);
				else
					results.setNull(3, java.sql.Types.DOUBLE);
				results.setDouble(4, values[2]);
				results.addBatch();
			}
		}
		results.executeBatch();
		results.close();
	}
}
