/*
 * Stand-in for the temporary housing model programs part1.exe and part2.exe (which use lp_solve),
 * outside programs no registry serves. It runs in their place as "<part> -directory <Text_files>",
 * reads the input files TemporaryHousingModel writes into Text_files and writes the progress and
 * output files the model and its callers read. It does no optimization:
 * - part 1 checks each alternative against the unsafe distances of the potential hazards and the
 *   allowable impact on each environmental area, and takes the limits of each metric from placing
 *   all families in the feasible alternatives best first and worst first;
 * - part 2 places the families of each preferred zone in the feasible alternatives best scored
 *   first, for each combination of objective weights at the selected increment.
 * install writes launchers named part1.exe and part2.exe that run this class.
 */
package temphousing.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor reads the input files from the given directory in a fixed order and derives all
 * shared state before either part runs: families and zones, alternative IDs and capacities,
 * objectives and their metrics, then distances. readDistances needs the zones and IDs already
 * read. computeLimits needs checkFeasibility first, because normalized scans only the feasible
 * alternatives. partOne only writes out that state, while partTwo builds weight combinations with
 * combine, scores each zone and alternative as a weighted sum of normalized metrics, and fills
 * alternatives greedily with place. A missing input file reads as no lines, and number() turns
 * unparsable text into zero.
 */
public class TempHousingModelProgram {

	private static final String DISPLACEMENT = "DisplacementMetric1";

	private static final String ENVIRONMENT = "EnvironmentMetric1";

	private File dir;

	// families: preferred zones and the families preferring each
	private List<Integer> zones = new ArrayList<Integer>();
	private List<Integer> families = new ArrayList<Integer>();
	private int totalFamilies;
	private double maxDistance = Double.MAX_VALUE;

	// alternatives
	private int[] ids = new int[0];
	private int[] capacity = new int[0];
	private Map<String, double[]> data = new HashMap<String, double[]>();
	private double[][] distance; // [zone][alternative], null without the displacement metric

	// objectives, each with its metrics
	private List<String> objectiveNames = new ArrayList<String>();
	private List<Integer> objectiveIds = new ArrayList<Integer>();
	private List<List<String>> metricFields = new ArrayList<List<String>>();
	private List<List<Integer>> metricIds = new ArrayList<List<Integer>>();
	private List<List<Integer>> metricMaximize = new ArrayList<List<Integer>>();
	private boolean safetyConsidered;
	private int safetyId;

	// feasibility
	private double[] safetyIndex;
	private boolean[] safe;
	private double[] eie;
	private boolean[] acceptable;
	private double[][] impacts;
	private boolean[] feasible;

	// limits of each metric total: [objective][metric]
	private double[][] best;
	private double[][] worst;

	public static void main(String[] args) throws IOException {
		String part = args[0];
		File textFiles = new File(args.length > 2 ? args[2] : ".");
		TempHousingModelProgram model = new TempHousingModelProgram(textFiles);
		if (part.startsWith("part1")) {
			model.partOne();
		} else {
			model.partTwo();
		}
	}

	/**
	 * Writes the launchers part1.exe and part2.exe into the directory, with a copy of this class
	 * for them to run on the running Java.
	 */
	public static void install(String directory) throws IOException {
		File classes = new File(directory, "model");
		File classFile = new File(classes, "temphousing/model/TempHousingModelProgram.class");
		classFile.getParentFile().mkdirs();
		InputStream in = TempHousingModelProgram.class.getResourceAsStream("TempHousingModelProgram.class");
		OutputStream out = new FileOutputStream(classFile);
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String[] parts = { "part1", "part2" };
		for (String part : parts) {
			File exe = new File(directory, part + ".exe");
			PrintWriter writer = new PrintWriter(exe);
			writer.print("#!/bin/sh\n# Runs the stand-in of the temporary housing model program " + part + ".exe\n");
			writer.print("exec \"" + java + "\" -cp \"" + classes.getAbsolutePath() + "\" "
					+ TempHousingModelProgram.class.getName() + " " + part + " \"$@\"\n");
			writer.close();
			exe.setExecutable(true);
		}
	}

	public TempHousingModelProgram(File dir) throws IOException {
		this.dir = dir;
		readFamilies();
		readAlternatives();
		readObjectives();
		readDistances();
		checkFeasibility();
		computeLimits();
	}

	/**
	 * Part 1: feasibility of the alternatives, the feasible ones with their capacity, and the
	 * limits of each metric.
	 */
	public void partOne() throws IOException {
		int metrics = 0;
		for (List<Integer> m : metricIds) {
			metrics += m.size();
		}
		PrintWriter progress = writer("part_a_progress.txt");
		progress.println("1 of 10 metrics: " + metrics);

		PrintWriter out = writer("output_feasibility_check.txt");
		out.println("Feasibility of the temporary housing alternatives");
		out.println();
		out.println("Temporary_Housing_ID\tFeasibility\tSafety_Feasibility\tSafety_Index\tEnvironmental_Impact_Feasibility\t"
				+ "Environmental_Impact_Index\tEnvironmental_Impact_1\tEnvironmental_Impact_2\tEnvironmental_Impact_3\t"
				+ "Environmental_Impact_4\tEnvironmental_Impact_5\tEnvironmental_Impact_6\tEnvironmental_Impact_7\t"
				+ "Environmental_Impact_8");
		for (int a = 0; a < ids.length; a++) {
			StringBuilder s = new StringBuilder();
			s.append(ids[a]).append('\t').append(feasible[a] ? "Feasible" : "Not_Feasible");
			s.append('\t').append(safe[a] ? "Safe" : "Unsafe").append('\t').append(safetyIndex[a]);
			s.append('\t').append(acceptable[a] ? "Acceptable" : "Not_Acceptable").append('\t').append(eie[a]);
			for (int i = 0; i < 8; i++) {
				s.append('\t').append(i < impacts[a].length ? impacts[a][i] : 0.0);
			}
			out.println(s);
		}
		out.close();
		progress.println("4 of 10 metrics: " + metrics);

		int feasibleCapacity = 0;
		for (int a = 0; a < ids.length; a++) {
			if (feasible[a])
				feasibleCapacity += capacity[a];
		}
		out = writer("saved_data.txt");
		out.println("Saved data of the temporary housing model part 1");
		out.println("1-Number_of_Displaced_Families");
		out.println(totalFamilies);
		out.println();
		out.println("2-Number_of_Temporary_Housing_Alternatives");
		out.println(ids.length);
		out.println();
		out.println("3-Capacity_of_the_Feasible_Alternatives");
		out.println(feasibleCapacity);
		out.println();
		out.println("4-Feasible_Temporary_Housing_Alternatives");
		for (int a = 0; a < ids.length; a++) {
			if (feasible[a])
				out.println(ids[a] + "\t" + capacity[a]);
		}
		out.println();
		out.close();
		out = writer("output_enough_housing.txt");
		out.println("The feasible alternatives have room for " + feasibleCapacity + " families; " + totalFamilies
				+ " displaced families need temporary housing");
		out.close();
		if (feasibleCapacity < totalFamilies) {
			out = writer("output_no_feasible_solution.txt");
			out.println("There is no feasible solution: the feasible alternatives cannot house all displaced families");
			out.close();
		}
		progress.println("6 of 10 metrics: " + metrics);

		out = writer("optimal_limits_output_values.txt");
		PrintWriter objectives = writer("output_objectives_optimal_limits.txt");
		out.println("Optimal limits of the metric totals over all displaced families");
		out.println();
		objectives.println("Optimal limits of the optimization objectives");
		objectives.println("Objective ID optimal limits: Min Max Potential_Improvement(%)");
		for (int o = 0; o < objectiveIds.size(); o++) {
			out.println("Optimization Objective ID:\t" + objectiveIds.get(o));
			out.println("\tMetric_ID\tMin\tMax\tPotential_Improvement(%)");
			double min = 0;
			double max = 0;
			for (int m = 0; m < metricIds.get(o).size(); m++) {
				double low = Math.min(best[o][m], worst[o][m]);
				double high = Math.max(best[o][m], worst[o][m]);
				out.println("\t" + metricIds.get(o).get(m) + "\t" + low + "\t" + high + "\t" + improvement(low, high));
				min += low;
				max += high;
			}
			out.println();
			objectives.println("Objective " + objectiveIds.get(o) + " optimal limits: " + min + " " + max + " "
					+ improvement(min, max));
		}
		out.close();
		objectives.close();
		progress.println("10 of 10 metrics: " + metrics);
		progress.close();
	}

	/**
	 * Part 2: a solution for each combination of objective weights (multiples of the selected
	 * increment adding to one): the weights, each objective's weighted metric totals and
	 * achievement (percent of the way from the worst to the best limit), the metric totals, and
	 * then the families each alternative takes from each zone.
	 */
	public void partTwo() throws IOException {
		double increment = Double.parseDouble(lastField(firstLineStarting("input_selected_increment.txt",
				"selected_increment_value")));
		Map<String, Double> metricWeights = readMetricWeights();
		int steps = (int) Math.round(1.0 / increment);
		List<int[]> combinations = new ArrayList<int[]>();
		combine(new int[objectiveIds.size()], 0, steps, combinations);

		PrintWriter progress = writer("part_b_progress.txt");
		List<String> rows = new ArrayList<String>();
		List<int[][]> assignments = new ArrayList<int[][]>();
		for (int k = 0; k < combinations.size(); k++) {
			int[] combination = combinations.get(k);
			double[] weights = new double[combination.length];
			for (int o = 0; o < weights.length; o++) {
				weights[o] = combination[o] / (double) steps;
			}
			double[][] score = new double[zones.size()][ids.length];
			for (int o = 0; o < objectiveIds.size(); o++) {
				for (int m = 0; m < metricIds.get(o).size(); m++) {
					double w = weights[o] * weight(metricWeights, o, m);
					for (int z = 0; z < zones.size(); z++) {
						for (int a = 0; a < ids.length; a++) {
							score[z][a] += w * normalized(o, m, z, a);
						}
					}
				}
			}
			int[][] placed = place(score);
			assignments.add(placed);

			StringBuilder row = new StringBuilder("solution_" + (k + 1));
			StringBuilder values = new StringBuilder();
			StringBuilder achievements = new StringBuilder();
			StringBuilder totals = new StringBuilder();
			for (int o = 0; o < objectiveIds.size(); o++) {
				row.append('\t').append(weights[o]);
				double value = 0;
				double achievement = 0;
				for (int m = 0; m < metricIds.get(o).size(); m++) {
					double total = total(placed, o, m);
					value += weight(metricWeights, o, m) * total;
					achievement += worst[o][m] == best[o][m] ? 100 : 100 * (worst[o][m] - total)
							/ (worst[o][m] - best[o][m]);
					totals.append('\t').append(total);
				}
				values.append('\t').append(value);
				achievements.append('\t').append(metricIds.get(o).isEmpty() ? 100 : achievement / metricIds.get(o).size());
			}
			rows.add(row.append(values).append(achievements).append(totals).toString());
			progress.println((k + 1) * 10 / combinations.size() + " of 10 solutions: " + combinations.size());
		}
		progress.close();

		PrintWriter out = writer("optimal_solutions_performance.xls");
		out.println("Performance of the optimal solutions");
		out.println("Increment\t" + increment);
		out.println("Solution\tObjective_weights\tObjective_values\tObjective_achievement(%)\tMetric_totals");
		for (String row : rows) {
			out.println(row);
		}
		out.println("Assignments");
		for (int k = 0; k < assignments.size(); k++) {
			out.println("Assignments of solution_" + (k + 1));
			out.println("Families placed in each temporary housing alternative from each preferred zone");
			StringBuilder header = new StringBuilder("Temporary_Housing_ID");
			for (Integer zone : zones) {
				header.append("\tZone_").append(zone);
			}
			out.println(header);
			for (int a = 0; a < ids.length; a++) {
				if (!feasible[a])
					continue;
				StringBuilder s = new StringBuilder(Integer.toString(ids[a]));
				for (int z = 0; z < zones.size(); z++) {
					s.append('\t').append(assignments.get(k)[z][a]);
				}
				out.println(s);
			}
			out.println("solution_" + (k + 1) + "_end");
		}
		out.close();
	}

	/**
	 * Places each zone's families in the feasible alternatives within the displacement distance,
	 * lowest score first, while they have room.
	 * 
	 * @return the families placed, [zone][alternative]
	 */
	private int[][] place(double[][] score) {
		int[][] placed = new int[zones.size()][ids.length];
		int[] room = capacity.clone();
		for (int z = 0; z < zones.size(); z++) {
			int left = families.get(z);
			boolean[] used = new boolean[ids.length];
			while (left > 0) {
				int next = -1;
				for (int a = 0; a < ids.length; a++) {
					if (!used[a] && feasible[a] && room[a] > 0 && reachable(z, a)
							&& (next == -1 || score[z][a] < score[z][next]))
						next = a;
				}
				if (next == -1)
					break;
				used[next] = true;
				int n = Math.min(left, room[next]);
				placed[z][next] = n;
				room[next] -= n;
				left -= n;
			}
		}
		return placed;
	}

	private boolean reachable(int zone, int alternative) {
		return distance == null || distance[zone][alternative] <= maxDistance;
	}

	/**
	 * @return the metric total of the placement: families times the alternative's value
	 */
	private double total(int[][] placed, int o, int m) {
		double total = 0;
		for (int z = 0; z < zones.size(); z++) {
			for (int a = 0; a < ids.length; a++) {
				total += placed[z][a] * value(o, m, z, a);
			}
		}
		return total;
	}

	/**
	 * @return the value of the metric for families of the zone in the alternative
	 */
	private double value(int o, int m, int z, int a) {
		String field = metricFields.get(o).get(m);
		if (DISPLACEMENT.equals(field))
			return distance == null ? 0 : distance[z][a];
		if (ENVIRONMENT.equals(field))
			return eie[a];
		if (safetyConsidered && objectiveNames.get(o).startsWith("Public-Safety")
				&& metricIds.get(o).get(m).intValue() == safetyId)
			return safetyIndex[a];
		double[] values = data.get(objectiveIds.get(o) + ":" + metricIds.get(o).get(m));
		return values == null || a >= values.length ? 0 : values[a];
	}

	/**
	 * @return the value scaled over the feasible alternatives, 0 at the best and 1 at the worst
	 */
	private double normalized(int o, int m, int z, int a) {
		double low = Double.MAX_VALUE;
		double high = -Double.MAX_VALUE;
		for (int b = 0; b < ids.length; b++) {
			if (feasible[b]) {
				low = Math.min(low, value(o, m, z, b));
				high = Math.max(high, value(o, m, z, b));
			}
		}
		if (high <= low)
			return 0;
		double scaled = (value(o, m, z, a) - low) / (high - low);
		return metricMaximize.get(o).get(m).intValue() == 1 ? 1 - scaled : scaled;
	}

	/**
	 * The best and worst total of each metric: all families placed in the alternatives with the
	 * best values first, and with the worst first.
	 */
	private void computeLimits() {
		best = new double[objectiveIds.size()][];
		worst = new double[objectiveIds.size()][];
		for (int o = 0; o < objectiveIds.size(); o++) {
			best[o] = new double[metricIds.get(o).size()];
			worst[o] = new double[metricIds.get(o).size()];
			for (int m = 0; m < metricIds.get(o).size(); m++) {
				double[][] score = new double[zones.size()][ids.length];
				for (int z = 0; z < zones.size(); z++) {
					for (int a = 0; a < ids.length; a++) {
						score[z][a] = normalized(o, m, z, a);
					}
				}
				best[o][m] = total(place(score), o, m);
				for (int z = 0; z < zones.size(); z++) {
					for (int a = 0; a < ids.length; a++) {
						score[z][a] = -score[z][a];
					}
				}
				worst[o][m] = total(place(score), o, m);
			}
		}
	}

	/**
	 * An alternative is feasible when it is outside the unsafe distance of every potential hazard
	 * and within the allowable impact on every environmental area. Its safety index is the summed
	 * likelihood of the hazards within whose vulnerability distance it lies, its environmental
	 * impact index the weighted sum of its impacts.
	 */
	private void checkFeasibility() throws IOException {
		int n = ids.length;
		safetyIndex = new double[n];
		safe = new boolean[n];
		eie = new double[n];
		acceptable = new boolean[n];
		impacts = new double[n][0];
		feasible = new boolean[n];

		Map<String, String[]> hazards = new HashMap<String, String[]>();
		List<String> lines = lines("input_potential_hazards_data.txt");
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith("Potential_Hazard_ID")) {
				for (int j = i + 1; j < lines.size(); j++) {
					String[] split = lines.get(j).split("\t");
					if (split.length > 3)
						hazards.put(split[0].trim(), split);
				}
			}
		}
		Map<String, String[]> distances = rowsAfter("data_analysis_safety_distances.txt", "Temporary_Housing_ID");
		String[] hazardIds = split(lineAfterStart("data_analysis_safety_distances.txt", "Potential_hazard_ID"));

		List<Double> areaWeights = new ArrayList<Double>();
		List<Double> areaMax = new ArrayList<Double>();
		lines = lines("input_environmental_data.txt");
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith("ID\t")) {
				for (int j = i + 1; j < lines.size(); j++) {
					String[] split = lines.get(j).split("\t");
					if (split.length > 2) {
						areaWeights.add(number(split[1]));
						areaMax.add(number(split[2]));
					}
				}
			}
		}
		Map<String, String[]> impactRows = rowsAfter("data_analysis_environmental_impacts.txt", "Temporary_housing_ID");

		for (int a = 0; a < n; a++) {
			String id = Integer.toString(ids[a]);
			safe[a] = true;
			String[] d = distances.get(id);
			for (int h = 1; h < hazardIds.length && d != null && h < d.length; h++) {
				String[] hazard = hazards.get(hazardIds[h].trim());
				if (hazard == null)
					continue;
				double dist = number(d[h]);
				if (dist < number(hazard[2]))
					safe[a] = false;
				if (dist < number(hazard[3]))
					safetyIndex[a] += number(hazard[1]);
			}
			acceptable[a] = true;
			String[] row = impactRows.get(id);
			impacts[a] = new double[areaWeights.size()];
			for (int i = 0; i < areaWeights.size(); i++) {
				impacts[a][i] = row == null || i + 1 >= row.length ? 0 : number(row[i + 1]);
				eie[a] += areaWeights.get(i) * impacts[a][i];
				if (impacts[a][i] > areaMax.get(i))
					acceptable[a] = false;
			}
			feasible[a] = safe[a] && acceptable[a];
		}
	}

	private void readFamilies() throws IOException {
		List<String> lines = lines("input_families_data.txt");
		boolean table = false;
		for (String line : lines) {
			if (line.startsWith("maximum_allowable_displacement_distance")) {
				maxDistance = number(lastField(line));
			} else if (line.startsWith("Zone_ID")) {
				table = true;
			} else if (table && line.split("\t").length > 1) {
				String[] split = line.split("\t");
				zones.add((int) number(split[0]));
				families.add((int) number(split[1]));
				totalFamilies += (int) number(split[1]);
			}
		}
		if (maxDistance <= 0)
			maxDistance = Double.MAX_VALUE;
	}

	private void readAlternatives() throws IOException {
		List<String> lines = lines("input_temporary_housing_data.txt");
		String objective = null;
		String metric = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.startsWith("Input_the_ID_of_each_alternative")) {
				ids = integers(split(lines.get(i + 1)));
			} else if (line.startsWith("Input_the_capacity_of_each_alternative")) {
				capacity = integers(split(lines.get(i + 1)));
			} else if (line.startsWith("Optimization_objective_ID=")) {
				objective = lastField(line);
			} else if (line.startsWith("Metric_ID=")) {
				metric = lastField(line);
			} else if (line.startsWith("Values:") && i + 1 < lines.size()) {
				String[] values = split(lines.get(i + 1));
				double[] numbers = new double[values.length];
				for (int j = 0; j < values.length; j++) {
					numbers[j] = number(values[j]);
				}
				data.put(objective + ":" + metric, numbers);
			}
		}
	}

	/**
	 * Reads the objectives as TemporaryHousingModel writes them: a line "<name>-Objective:", its
	 * ID, default objective, maximize and number of metrics, then for each metric its field, ID
	 * and maximize lines.
	 */
	private void readObjectives() throws IOException {
		List<String> lines = lines("input_optimization_objectives.txt");
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.endsWith("-Objective:")) {
				objectiveNames.add(line.substring(0, line.length() - 1).trim());
				objectiveIds.add((int) number(lastField(lines.get(i + 1))));
				int count = (int) number(lastField(lines.get(i + 4)));
				List<String> fields = new ArrayList<String>();
				List<Integer> mids = new ArrayList<Integer>();
				List<Integer> maximize = new ArrayList<Integer>();
				for (int m = 0; m < count; m++) {
					int at = i + 5 + 3 * m;
					fields.add(lines.get(at).replace(":", "").trim());
					mids.add((int) number(lastField(lines.get(at + 1))));
					maximize.add((int) number(lastField(lines.get(at + 2))));
				}
				metricFields.add(fields);
				metricIds.add(mids);
				metricMaximize.add(maximize);
				i += 4 + 3 * count;
			} else if (line.startsWith("Safety_Index_considered")) {
				safetyConsidered = number(lastField(line)) == 1;
			} else if (line.startsWith("Safety_Index_metric_ID")) {
				safetyId = (int) number(lastField(line));
			}
		}
	}

	/**
	 * The displacement distance of each alternative from each zone, when the model wrote them.
	 */
	private void readDistances() throws IOException {
		if (!new File(dir, "data_analysis_displacement_distance.txt").exists())
			return;
		Map<String, String[]> rows = rowsAfter("data_analysis_displacement_distance.txt", "Preferred_Zone_ID");
		String[] columns = split(lineAfterStart("data_analysis_displacement_distance.txt", "Temporary_housing_ID"));
		distance = new double[zones.size()][ids.length];
		for (int z = 0; z < zones.size(); z++) {
			String[] row = rows.get(Integer.toString(zones.get(z)));
			for (int c = 1; row != null && c < columns.length && c < row.length; c++) {
				for (int a = 0; a < ids.length; a++) {
					if (Integer.toString(ids[a]).equals(columns[c].trim()))
						distance[z][a] = number(row[c]);
				}
			}
		}
	}

	private Map<String, Double> readMetricWeights() throws IOException {
		Map<String, Double> weights = new HashMap<String, Double>();
		String objective = null;
		for (String line : lines("optimal_limits_input_metrics_weights.txt")) {
			String[] split = line.split("\t");
			if (line.startsWith("Optimization_Objective_ID=")) {
				objective = lastField(line);
			} else if (line.startsWith("Metric_ID=") && split.length > 3) {
				weights.put(objective + ":" + split[1].trim(), number(split[3]));
			}
		}
		return weights;
	}

	private double weight(Map<String, Double> weights, int o, int m) {
		Double w = weights.get(objectiveIds.get(o) + ":" + metricIds.get(o).get(m));
		return w == null ? 1 : w.doubleValue();
	}

	/**
	 * Every way of sharing the steps among the remaining objectives.
	 */
	private static void combine(int[] combination, int index, int left, List<int[]> combinations) {
		if (index == combination.length - 1) {
			combination[index] = left;
			combinations.add(combination.clone());
			return;
		}
		for (int k = left; k >= 0; k--) {
			combination[index] = k;
			combine(combination, index + 1, left - k, combinations);
		}
	}

	private static double improvement(double min, double max) {
		return max > 0 ? 100 * (max - min) / max : 0;
	}

	private PrintWriter writer(String name) throws IOException {
		return new PrintWriter(new File(dir, name));
	}

	private List<String> lines(String name) throws IOException {
		List<String> lines = new ArrayList<String>();
		File file = new File(dir, name);
		if (!file.exists())
			return lines;
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line;
		while ((line = reader.readLine()) != null) {
			lines.add(line);
		}
		reader.close();
		return lines;
	}

	private String firstLineStarting(String name, String start) throws IOException {
		for (String line : lines(name)) {
			if (line.startsWith(start))
				return line;
		}
		return "";
	}

	private String lineAfterStart(String name, String start) throws IOException {
		return firstLineStarting(name, start);
	}

	/**
	 * @return the rows after the line that starts so, by their first field
	 */
	private Map<String, String[]> rowsAfter(String name, String start) throws IOException {
		Map<String, String[]> rows = new HashMap<String, String[]>();
		List<String> lines = lines(name);
		boolean in = false;
		for (String line : lines) {
			if (in && line.split("\t").length > 1) {
				String[] split = line.split("\t");
				rows.put(split[0].trim(), split);
			} else if (line.startsWith(start)) {
				in = true;
			}
		}
		return rows;
	}

	private static String[] split(String line) {
		return line.trim().length() == 0 ? new String[0] : line.trim().split("\t");
	}

	private static String lastField(String line) {
		String[] split = line.trim().split("\t");
		return split[split.length - 1].trim();
	}

	private static int[] integers(String[] values) {
		int[] numbers = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			numbers[i] = (int) number(values[i]);
		}
		return numbers;
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
