/*
 * Prepares tab-separated text input files for an external temporary housing optimizer, runs it in
 * two stages through a runner found via an Eclipse extension point, and reads its output files
 * back into lists and table models. Callers first set the datasets, flags and weights through the
 * setters. runModelPart1 then creates a timestamped work folder, writes every input file in a
 * fixed order and starts the first stage. runModelPart2 writes the chosen increment and the metric
 * weights before the second stage. Fields are shared between steps: zoneMap numbers the preferred
 * zones for the families and distance files, buildingTypeIdMap numbers structure types for the
 * building type files, and errorStatus stops the run once set.
 */
package ncsa.maeviz.socialscience.temphousing;

import com.vividsolutions.jts.geom.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.DatasetId;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.GeometryUtils;
import ncsa.gis.util.MiscUtils;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.referencing.operation.TransformException;

public class TemporaryHousingModel {
	/**
	 * Subfolder of the work folder that holds the input and output text files; setWorkingDirectory
	 * and createInputOptimizationObjectivesTextFile spell the same name as a literal.
	 */
	public final static String TEXT_FILES_DIR = "Text_files";	
	public final static String ENVIRONMENT_METRIC1 = "EnvironmentMetric1"; 
	public final static String SAFETY_METRIC1 = "SafetyMetric1"; 
	public final static String DISPLACEMENT_METRIC1 = "DisplacementMetric1"; 

	private final static String OPTIMAL_LIMITS_OUTPUT_VALUES_TXT = "optimal_limits_output_values.txt";

	public final static String OPTIMAL_SOLUTIONS_PERFORMANCE = "optimal_solutions_performance.xls";

	private static final String C1TOC18 = "c1\tc2\tc3\tc4\tc5\tc6\tc7\tc8\tc9\tc10\tc11\tc12\tc13\tc14\tc15\tc16\tc17\tc18";

	public final static String METRIC_COST_LIVING_INDEX = "cost_liv";
	public final static String METRIC_UNEMPLOYMENT_RATE = "unempl";
	public final static String METRIC_NEIGHBORHOOD_SAFETY = "tot_crime";
	public final static String METRIC_MEDIAN_HOUSEHOLD_INCOME = "med_income";
	public final static String METRIC_DELIVERY_TIME = "deliv_time";
	public final static String METRIC_HOUSING_QUALITY = "quality";
	public final static String METRIC_DISPLACEMENT = "displacement";




	public final static String ADDTL_FIELD_OBJECTIVE = "objective";
	public final static String ADDTL_FIELD_METRIC = "metric";
	public final static String ADDTL_FIELD_FIELD = "field";
	public final static String ADDTL_FIELD_UNIT = "unit";
	public final static String ADDTL_FIELD_STATE = "state";

	/**
	 * createObjectiveList recognizes an objective header line by this suffix followed by a colon.
	 */
	public final static String OBJECTIVE_SUFFIX = "-Objective";
	public final static String OBJECTIVE_PUBLIC_EXPENDITURE = "Public-Expenditures-Objective" ;

	public final static String[] METRICS_BY_ROW_NUMBER = new String[] {METRIC_DISPLACEMENT
		,METRIC_HOUSING_QUALITY
		,METRIC_DELIVERY_TIME
		,METRIC_MEDIAN_HOUSEHOLD_INCOME
		,METRIC_NEIGHBORHOOD_SAFETY
		,METRIC_UNEMPLOYMENT_RATE
		,METRIC_COST_LIVING_INDEX};

	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Folder of one run; it ends in a separator when made by createTempDirectory, and it is the
	 * folder handed to the runner.
	 */
	private String workDirectory;

	private List<OptimizationObjective> optimizationObjectives;

	/**
	 * Weights keyed by objective name, then by metric id, written out as supplied by
	 * createOptimalLimitsIputMetricWeights.
	 */
	private Map<String, Map<String, Double>> housingOptimizationWeights;

	private boolean safetyMetricUsed;

	private boolean environmentalMetricUsed;
	private boolean distanceMetricUsed;
	/**
	 * Structure type string to numeric id, built by getTemporaryHousingBuildingTypeIds in
	 * first-seen order and read by createTemporaryHousingBuildingTypesDataTextFile.
	 */
	private Map<String, Integer> buildingTypeIdMap;

	private double maximumDisplacementDistance;
	private String incrementOption;	
	private FeatureDataset buildingPopulationDislocation;
	private FeatureDataset tempHousingAlternatives;
	private List<FeatureDataset> potentialHazardsDatasets;
	private FeatureDataset preferredZones;
	private String dislocationZoneFieldId;
	private String preferredZoneFieldId;
	private TableDataset buildingTypesDataTable;
	private List<EnvironmentalImpact> environmentalImpactList;
	/**
	 * Held as a fraction, not a percent, because setPercentOfDislocation divides its argument by
	 * 100.
	 */
	private double percentOfDislocation;

	/**
	 * Zone number written to the files (1, 2, ...) mapped to that preferred zone's id text; filled
	 * by createZoneMap.
	 */
	private Map<Integer, String> zoneMap;
	private long runTime = 0L;
	/**
	 * Set only when the inputs cannot support a run; nothing clears it, and runModelPart1 returns
	 * fail while it is set.
	 */
	private String errorStatus = null;

	private Map<String, String> units;
	/**
	 * Absolute path of the Text_files folder; every file read or written here is built from it,
	 * except the objectives input file, which joins workDirectory and the folder name itself.
	 */
	private String filesDirectory;

	private TableDataset buildingPerformanceTable;

	public TemporaryHousingModel() {
		
	}

	/**
	 * Progress is split as 5 of 50 units for writing inputs and 35 for the runner. Returns fail
	 * when input writing set errorStatus, the runner's key on success, or null when the runner
	 * throws IOException.
	 */
	public String runModelPart1(IProgressMonitor monitor) {
		monitor.beginTask("Preparing temp housing", 50);
		createTempDirectory();
		createInputFiles(new SubProgressMonitor(monitor, 5));
		if (errorStatus != null)
		{
			return "fail";
		}
		// Only the runner's time is measured; it is saved to runningTime.txt, which
		// getEstimatedRunningTime later scales.
		long startTime = System.currentTimeMillis();
		TempHousingRunner runner = getRunner();
		try {
			String returnKey = runner.runModelPart1(workDirectory, new SubProgressMonitor(monitor, 35));
			monitor.done();
			runTime = System.currentTimeMillis() - startTime;
			writeRunningTime(runTime);
			return returnKey;
		} catch (IOException e) {
			logger.error("IO Exception running runner", e);
			return null;
		}		
	}

	/**
	 * Assumes filesDirectory still points at the first stage's folder, because createObjectiveList
	 * rereads the objectives file written there so the objective ids match what the first stage
	 * received.
	 */
	public String runModelPart2(IProgressMonitor monitor) {
		createIncrementOptionInputTextFile();
		createObjectiveList();
		createOptimalLimitsIputMetricWeights();
		TempHousingRunner runner = getRunner();
		try {
			return runner.runModelPart2(workDirectory, monitor);
		} catch (IOException e) {
			logger.error("IO Exception running runner", e);
			return null;
		}		
	}


	/**
	 * Takes the first contributor registered for the tempHousingRunners extension point through
	 * BaseDescriptorHelper; returns null when none is registered or it cannot be created.
	 */
	private TempHousingRunner getRunner() {
		BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId("ncsa.maeviz.socialscience.tempHousingRunners");
		if (descriptors.length == 0)
		{
			logger.error("No descriptors for temp housing runners...you need to install a temp housing platform fragment");
			return null;
		}
		try {
			TempHousingRunner runner = (TempHousingRunner)BaseDescriptorHelper.createNew(descriptors[0].getTag(), "ncsa.maeviz.socialscience.tempHousingRunners");
			return runner;
		} catch (UnknownExtensionException e) {
			logger.error("No descriptors for temp housing runners...you need to install a temp housing platform fragment");
			return null;
		}
	}

	/**
	 * Builds the list from the objectives file on first use when none was set.
	 */
	public List<OptimizationObjective> getOptimizationObjectives() {
		if (optimizationObjectives == null)
		{
			createObjectiveList();
		}
		return optimizationObjectives;
	}

	/**
	 * Parses input_optimization_objectives.txt into a new list, replacing any list already held. A
	 * block starts with a line ending in -Objective:, whose colons are removed to give the name.
	 * The next lines are, in order: one whose last tab field is the id, a skipped line, the metric
	 * count, and the sub-metric count. Each sub-metric then has a name line, an id line and a
	 * scene number line, each number taken as the last tab field. On a read failure the list keeps
	 * the objectives parsed so far.
	 */
	private void createObjectiveList() {
		optimizationObjectives = new LinkedList<OptimizationObjective>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filesDirectory + File.separator + "input_optimization_objectives.txt"));
			String line = null;

			while ((line = reader.readLine()) != null) {
				if (line.endsWith(OBJECTIVE_SUFFIX + ":")) {
					String name = line.replaceAll(":", "");
					String idStr = reader.readLine();
					String[] split = idStr.split("\t");
					// A line ending in a tab and 3 gives the id 3; only the last field counts, so
					// any label before it is ignored.
					int id = new Integer(split[split.length-1]).intValue();
					reader.readLine(); //empty line	
					String numMetricStr =  reader.readLine();
					split = numMetricStr.split("\t");
					int numMetrics = new Integer(split[split.length-1]).intValue();
					String subMetricCountStr = reader.readLine();
					split = subMetricCountStr.split("\t");
					int subMetricCount = new Integer(split[split.length-1]).intValue();




					List<ObjectiveMetric> subMetrics = new LinkedList<ObjectiveMetric>();
					OptimizationObjective oo = new OptimizationObjective(name, id, numMetrics, subMetrics);
					this.optimizationObjectives.add(oo);
					for (int i=0; i<subMetricCount; i++)
					{
						line = reader.readLine();

						// Removes runs of colons and every tab, so a line of a tab, SafetyMetric1
						// and a colon becomes SafetyMetric1, the form the metric name constants
						// use.
						line = line.replaceAll("[:]+|[\t]", "");


						String numberStr = reader.readLine();
						split = numberStr.split("\t");
						int number = new Integer(split[split.length-1]).intValue();

						numberStr = reader.readLine();
						split = numberStr.split("\t");
						int sceneNumber = new Integer(split[split.length-1]).intValue();


						ObjectiveMetric om = new ObjectiveMetric(line, "shouldnt_matter", number, sceneNumber);
						subMetrics.add(om);
					}
				}

			}
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
			return;
		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
			return;
		} finally {
			if (reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("could not close reader", e);
				}
			}
		}



	}

	/**
	 * Writes all first-stage input files in 12 progress units. Order matters: createZoneMap must
	 * run before the families file, which looks zones up in zoneMap, and the building type ids
	 * file fills buildingTypeIdMap before the building types data file reads it.
	 * optimizationObjectives must already be set for the objectives and alternatives files. The
	 * method stops early with errorStatus set when the dislocation data lacks hhdisloc or the
	 * displaced total exceeds the summed capacity, and the remaining files are then not written.
	 */
	private void createInputFiles(IProgressMonitor monitor) {
		monitor.beginTask("Writing text files", 12);
		createZoneMap();
		monitor.worked(1);
		long numDisplaced = createDislocatedPopulationTextFile();
		if (hasError())
		{
			return;
		}
		monitor.worked(1);
		createInputOptimizationObjectivesTextFile();
		monitor.worked(1);
		createIncrementOptionsTextFile();
		monitor.worked(1);
		createTemporaryHousingBuildingTypeTextFile();
		monitor.worked(1);
		createTemporaryHousingBuildingTypesDataTextFile();
		createTemporaryHousingBuildingPerformanceLevelsTextFile();
		monitor.worked(1);
		// Example: 900 displaced families against capacities 500 and 300, 800 in total, stops the
		// run here.
		int capacity = createTemporaryHousingBuildingDataTextFile();
		if (numDisplaced > capacity)
		{
			errorStatus = "The number of displaced families was greater than the temp housing capacity -- the model cannot run";
			return;
		}
		monitor.worked(1);
		createEnvironmentalImpactWeightsTextFile();
		monitor.worked(1);

		createEnvironmentalImpactDataAnalysisTextFile();
		monitor.worked(1);

		createPotentialHazardsTextFile();
		monitor.worked(1);

		createSafetyDistanceTextFile();
		monitor.worked(1);

		createDisplacementDistanceTextFile();
		createUnitsTextFile();
		createAlternativesLocationTextFile();
		monitor.done();
	}

	/**
	 * Writes the performance levels from buildingPerformanceTable, whose column 1 holds the Li-min
	 * value and column 2 the occupancy flag, numbering them from the highest Li-min down as the
	 * file header demands.
	 */
	private void createTemporaryHousingBuildingPerformanceLevelsTextFile()
	{
		File file = new File(filesDirectory + File.separator + "input_bldg_performance_levels_data.txt");
		PrintWriter writer= null;

		DefaultTableModel model = buildingPerformanceTable.getTableModel();
		// levels sorted from highest Li-min down
		Map<Double, String> valueMap = new TreeMap<Double, String>(new Comparator<Double>(){
			public int compare(Double o1, Double o2) {
				int i = o1.compareTo(o2);
				return -i;
			}

		});
		// Rows with equal Li-min collapse into one map entry, the last such row's flag winning.
		for (int i=0; i<model.getRowCount(); i++)
		{
			valueMap.put(Double.parseDouble(model.getValueAt(i,1).toString()), model.getValueAt(i, 2).toString());
		}
		try {
			writer = new PrintWriter (file);
			writer.println("\t\t\t\t\tBuilding_Performance_Levels_Data");
			writer.println();
			writer.println("Number_of_Building_Performance_Levels=\t"+model.getRowCount());
			writer.println();
			writer.println("Level_ID(must_be_ordered_starting_from_level_with_highest_Li-min_and_goes_down)\tLi-min\tCan_be_Occupied(1=yes,0=no)");
			int counter=1;
			// Example: rows (0.5, 1) and (0.8, 0) are written as level 1 with 0.8 and 0, then
			// level 2 with 0.5 and 1.
			for (Double d : valueMap.keySet())
			{
				String occupied = valueMap.get(d);
				writer.println(counter+"\t\t\t\t\t\t\t\t\t\t"+d+"\t"+occupied);
				counter++;
			}

			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("exception", e);
		}


	}

	/**
	 * Records the alternatives dataset's location and key, one per line, so
	 * getTempHousingAlternativesFromTextFile can fetch the dataset from the repository later.
	 */
	private void createAlternativesLocationTextFile()
	{
		String location = tempHousingAlternatives.getDataId().getLocation();
		String key = tempHousingAlternatives.getDataId().getKey();
		File file = new File(filesDirectory + File.separator + "alternatives_location.txt");
		PrintWriter writer= null;
		try {
			writer = new PrintWriter (file);
			writer.println(location);
			writer.println(key);
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * When no alternatives dataset is held, reads the two lines written by
	 * createAlternativesLocationTextFile and asks the RepositoryManager for that dataset; a read
	 * or creation failure is logged and gives null.
	 */
	public FeatureDataset getTempHousingAlternativesFromTextFile()
	{
		if (tempHousingAlternatives == null)
		{
			BufferedReader reader = null;
			FeatureDataset dataset = null;
			try {
				reader = new BufferedReader(new FileReader(filesDirectory + File.separator + "alternatives_location.txt"));
				String locationId = reader.readLine();
				String locationKey = reader.readLine();
				dataset = (FeatureDataset) RepositoryManager.getInstance().retrieveDataset(new DatasetId(locationId, locationKey), new FakeProgressMonitor(), null);
				return dataset;
			} catch (FileNotFoundException e) {
				logger.error("could not read alternatives location file", e);
			} catch (IOException e) {
				logger.error("could not read alternatives location file", e);
			} catch (DatasetCreationException e) {
				logger.error("could not create alternatives from location file", e);
			} finally{
				if (reader != null)
				{
					try {
						reader.close();
					} catch (IOException e) {
						logger.error("could not close reader", e);
					}
				}
			}
		}
		return null;
	}

	private void createZoneMap()
	{
		// Insertion order keeps zone numbers 1..n in the order the preferred zone features are
		// read, which is also the row order of the families file.
		zoneMap = new LinkedHashMap<Integer, String>();
		if (isDistanceMetricUsed())
		{
			int i =1;
			try {
				FeatureCollection preferredFeatures = preferredZones.getFeatures();
				FeatureIterator features = preferredFeatures.features();
				while (features.hasNext())
				{
					Feature feature = features.next();
					String id = feature.getAttribute(preferredZoneFieldId).toString();
					zoneMap.put(i, id);
					i++;
				}

				preferredFeatures.close(features);
			} catch (IOException e) {
				logger.error(e);
			}

		}
		else
		{
			// Without the distance metric all families fall into a single zone numbered 1.
			zoneMap.put(1, "1");
		}
	}

	/**
	 * Written only when the distance metric is used; the matrix creator gets zoneMap, the
	 * numbering the families file also uses, and identifies alternatives by their tempid field.
	 */
	private void createDisplacementDistanceTextFile() {
		if (isDistanceMetricUsed())
		{
			File displacement = new File(filesDirectory + File.separator + "data_analysis_displacement_distance.txt");
			try {
				DisplacementDistanceMatrixCreator.writeDisplacementDistanceMatrix(tempHousingAlternatives.getFeatures(), "tempid", preferredZones.getFeatures(), preferredZoneFieldId, displacement, zoneMap, new FakeProgressMonitor());
			} catch (IOException e) {
				logger.error("could not write displacement distance text file", e);
			}
		}
	}



	/**
	 * Writes each unit as two lines, metric key then unit, the layout getUnits reads back.
	 */
	private void createUnitsTextFile()
	{
		File file = new File(filesDirectory + File.separator + "metric_units.txt");
		PrintWriter writer= null;
		try {
			writer = new PrintWriter (file);
			for (String key : units.keySet())
			{
				String value = units.get(key);
				writer.println(key);
				writer.println(value);
			}
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the held units map, loading metric_units.txt only when none is held. Lines are taken
	 * in pairs, the first trimmed line as key and the next as value; a read failure keeps the
	 * pairs read so far.
	 */
	public Map<String, String> getUnits()
	{
		if (units == null)
		{
			BufferedReader reader = null;
			units = new HashMap<String, String>();
			try {
				reader = new BufferedReader(new FileReader(filesDirectory + File.separator + "metric_units.txt"));
				String key = "";
				String value = "";
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					key = line.trim();
					value = reader.readLine().trim();
					units.put(key, value);
				}
			} catch (FileNotFoundException e) {
				logger.error("could not read units file", e);
			} catch (IOException e) {
				logger.error("could not read units file", e);
			}finally{
				if (reader != null)
				{
					try {
						reader.close();
					} catch (IOException e) {
						logger.error("could not close reader", e);
					}
				}
			}
		}
		return units;

	}

	public int readTotalDislocatedFamiliesFromTextFile()
	{
		File file = new File(filesDirectory + File.separator + "input_families_data.txt");

		BufferedReader reader = null;
		int total = 0;
		try {

			reader = new BufferedReader(new FileReader(file));

			// skip the header lines up to and including the column names
			reader.readLine();
			reader.readLine();
			reader.readLine();
			reader.readLine();
			reader.readLine();
			reader.readLine();
			reader.readLine();
			String line = null;

			while ((line = reader.readLine()) != null)
			{
				//1	20000
				String[] split = line.split("\t");
				if (split.length > 1)
				{
					String numStr = split[1];
					try {
						total += Integer.parseInt(numStr);
					}catch (NumberFormatException e){
						//do nothing
					}					

				}

			}



		} catch (FileNotFoundException e) {
			logger.error("could not read input_families_data.txt", e);
		} catch (IOException e) {
			logger.error("could not read lines from input_families_data.txt", e);
		} finally {
			if (reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}

		return total;
	}
	/**
	 * Writes the families file and returns the number of families to displace, which
	 * createInputFiles compares with capacity. Each building's hhdisloc value is rounded and added
	 * to its zone, keyed by the text of the dislocationZoneFieldId field. With the distance metric
	 * each numbered zone gets its zone's total times percentOfDislocation, rounded, and zones
	 * without buildings get 0. Otherwise one line for zone 1 carries the rounded share of all
	 * families.
	 */
	private long createDislocatedPopulationTextFile() {
		File file = new File(filesDirectory + File.separator + "input_families_data.txt");
		PrintWriter writer= null;

		long totalDisplaced = 0 ;
		try {

			writer = new PrintWriter (file);
			writer.println("Displaced_Families_Data");
			writer.println();
			writer.println("Number_of_preferred_zones=\t"+getNumberOfPreferredZones());
			writer.println();
			writer.println("maximum_allowable_displacement_distance=\t"+getMaximumDisplacementDistance());
			writer.println();
			writer.println("Zone_ID\tNumber_of_families_preferring_that_zone");
			// Without a dislocation dataset a fixed line is written and 0 is returned.
			if (this.buildingPopulationDislocation != null)
			{
				FeatureCollection featureCollection = buildingPopulationDislocation.getFeatures();
				FeatureIterator iterator = featureCollection.features();
				double totalNumberOfFamilies = 0;
				Map<String, Integer> familiesByZone = new TreeMap<String, Integer>();
				while (iterator.hasNext())
				{
					Feature f = iterator.next();
					int hhCol = FeatureUtils.findColumn(f, "hhdisloc");
					// A dataset without hhdisloc sets errorStatus, closes the iterator and writer
					// and returns 0; createInputFiles checks hasError right after this call.
					if (hhCol == -1)
					{
						errorStatus = "Population dislocation data is an incompatible version -- please make sure this dataset was created with the latest version of MAEviz.";
						featureCollection.close(iterator);
						writer.close();
						return 0;
					}
					long numFamilies = Math.round(Double.parseDouble(FeatureUtils.getFieldValue(f, "hhdisloc")));
					String displacementString = FeatureUtils.getFieldValue(f, dislocationZoneFieldId);
					Integer existing = familiesByZone.get(displacementString) ;
					if (existing == null)
					{
						existing = 0;
					}
					familiesByZone.put(displacementString, (int)(existing + numFamilies));
					totalNumberOfFamilies += numFamilies;
				}
				featureCollection.close(iterator);

				if (isDistanceMetricUsed())
				{
					for (Integer key : zoneMap.keySet())
					{
						Integer numFamilies = familiesByZone.get(zoneMap.get(key));

						if (numFamilies == null)
						{
							numFamilies = 0;
						}

						// Example: zone 2 maps to id Z7, which has 150 families, and
						// percentOfDislocation is 0.2, so the line is 2 tab 30.
						long numToDisplace = Math.round(numFamilies * percentOfDislocation);
						writer.println(key +"\t"+numToDisplace);
						totalDisplaced +=  numToDisplace;
					}
				}
				else
				{
					long numToDisplace = Math.round(totalNumberOfFamilies * percentOfDislocation);
					writer.println("1\t"+numToDisplace);
					totalDisplaced = numToDisplace;
				}
			}
			else
			{
				writer.println("1\t20000");
			}
			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
			return totalDisplaced;
		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
			return totalDisplaced;
		}
		return totalDisplaced;
	}

	/**
	 * Counts the preferred zone features, the same ones createZoneMap numbers, when the distance
	 * metric is used; otherwise, or if they cannot be read, 1.
	 */
	private int getNumberOfPreferredZones()
	{
		if (isDistanceMetricUsed())
		{
			try {
				return preferredZones.getFeatures().size();
			} catch (IOException e) {
				logger.error("Could not read displacementZones file");
			}

		}
		return 1;
	}

	/**
	 * Stores the first stage's duration in milliseconds as the file's only line.
	 */
	public void writeRunningTime(long time)
	{
		File file = new File(filesDirectory + File.separator + "runningTime.txt");
		try {
			PrintWriter writer = new PrintWriter(file);
			writer.println(time);
			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("Could not write running time to file " +file, e);
		}
	}

	/**
	 * Reads that duration back; a missing file or a value that is not a long gives 0.
	 */
	public long readRunningTime()
	{
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filesDirectory + File.separator + "runningTime.txt"));
			String line = reader.readLine();
			return Long.parseLong(line.trim());
		} catch (NumberFormatException e) {
			logger.error("Could not read running time from file ", e);
		} catch (FileNotFoundException e) {
			logger.error("Could not read running time from file ", e);
		} catch (IOException e) {
			logger.error("Could not read running time from file ", e);
		} finally {
			if (reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("could not close reader", e);
				}
			}
		}
		return 0;
	}

	/**
	 * Adds one dataset's hazard features to hzList and returns the largest id put there. With
	 * lastIndex -1 each feature keeps its hazard_id; otherwise ids continue from lastIndex, so
	 * lastIndex 5 and two features give ids 6 and 7 and a return of 7. A repeated id replaces the
	 * earlier feature. The iterator is closed in every case, and an IOException passes on to the
	 * caller.
	 */
	private int addPotentialHazardFeatures(FeatureDataset potentialHazard, Map<Integer, Feature> hzList, int lastIndex)
	throws IOException
	{
		FeatureCollection featureCollection = null;
		FeatureIterator iterator = null;
		try{
			featureCollection = potentialHazard.getFeatures();
			iterator = featureCollection.features();
			int max = 0;
			while (iterator.hasNext())
			{
				Feature f = iterator.next();

				int id = 0;
				// -1 means use the hazard ids from the data, otherwise number on from lastIndex
				if (lastIndex == -1)
				{
					id = Integer.parseInt(FeatureUtils.getFieldValue(f, "hazard_id"));
				}
				else
				{
					id = ++lastIndex;
				}
				if (id > max)
				{
					max = id;
				}
				hzList.put(id, f);
			}
			return max;
		}
		catch (IOException e)
		{
			throw e;
		}
		finally{
			featureCollection.close(iterator);
		}
	}

	/**
	 * Writes a matrix of distances from each temporary housing alternative to each potential
	 * hazard. Hazards get the same numbering as in createPotentialHazardsTextFile: datasets of
	 * other types keep their hazard_id, then scenario earthquake datasets are numbered on from the
	 * highest such id. Columns follow ascending hazard id through the TreeMap, and each row starts
	 * with the alternative's tempid.
	 */
	private void createSafetyDistanceTextFile()
	{
		File file = new File(filesDirectory + File.separator + "data_analysis_safety_distances.txt");
		FeatureCollection temporaryHousingAlternativesFeatures = null;
		FeatureIterator iterator = null;
		StringBuilder s = null;
		PrintWriter writer = null;
		try
		{

			writer = new PrintWriter (file);
			writer.println("Safety_Distances_Matrix");
			writer.println();
			s = new StringBuilder();

			s.append("Potential_hazard_ID\t");

			Map<Integer, Feature> hzList = new TreeMap<Integer, Feature>();

			int curIndex = 0;
			for (FeatureDataset potentialHazard : this.potentialHazardsDatasets)
			{


				if (potentialHazard.getTypeId().equals("ncsa.maeviz.socialscience.schemas.scenarioEarthquakePotentialHazard.v1.0"))
				{
					continue;
				}
				// Non-scenario hazards keep the hazard_id from their data. curIndex becomes the
				// highest id of all such datasets read.
				curIndex = Math.max(curIndex, addPotentialHazardFeatures(potentialHazard, hzList, -1));
			}
			for (FeatureDataset potentialHazard : this.potentialHazardsDatasets)
			{
				if (potentialHazard.getTypeId().equals("ncsa.maeviz.socialscience.schemas.scenarioEarthquakePotentialHazard.v1.0"))
				{
					curIndex = addPotentialHazardFeatures(potentialHazard, hzList, curIndex);
				}
			}
			for (Integer id : hzList.keySet())
			{
				s.append(id +"\t");
			}
			writer.println(s.toString());
			writer.println("Temporary_Housing_ID");
			temporaryHousingAlternativesFeatures = tempHousingAlternatives.getFeatures();

			iterator = temporaryHousingAlternativesFeatures.features();


			while (iterator.hasNext())
			{
				Feature f = iterator.next();
				s = new StringBuilder();

				String tempId = FeatureUtils.getFieldValue(f, "tempid");
				s.append(tempId +"\t");
				for (Feature hz : hzList.values())
				{
					double distance = 0;

					Point hzPoint = hz.getDefaultGeometry().getCentroid();

					// A hazard with an azimuthang attribute is measured to its rupture plane from
					// its magnitude, mechanism, azimuth and dip, using the hazard and housing
					// centroids as sites; other hazards use the centroid-to-centroid distance,
					// which stays 0 when the transform fails.
					Object obj = hz.getAttribute("azimuthang");
					if ( obj != null)
					{
						double azimuth = Double.parseDouble(hz.getAttribute("azimuthang").toString());
						double dip = Double.parseDouble(hz.getAttribute("dipangle").toString());
						double magnitude = Double.parseDouble(hz.getAttribute("magnitude").toString());
						String mechanism = hz.getAttribute("mechanism").toString();

						Site rSite = new Site(hzPoint);
						Site hSite = new Site(f.getDefaultGeometry().getCentroid());

						distance = HazardUtil.computeDistanceToRupturePlane(magnitude, mechanism, hSite, rSite, azimuth, dip);
					}
					else
					{
						try {
							distance = GeometryUtils.computeDistance(hzPoint, f.getDefaultGeometry().getCentroid());
						} catch (TransformException e) {
							//do nothing
						}
					}

					s.append(distance +"\t");
				}
				writer.println(s.toString());
			}
			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
			return;
		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
			return;
		}finally{
			if (writer != null)
			{
				writer.close();
			}
			if (temporaryHousingAlternativesFeatures != null)
			{
				temporaryHousingAlternativesFeatures.close(iterator);
			}
		}
	}

	/**
	 * Writes one line per potential hazard with its id, probability, unsafe and vulnerable
	 * distances and the c1 to c18 values, which are the same for every hazard and come from the
	 * first row of the building types table. The first pass writes non-scenario hazards under
	 * their hazard_id and records the highest id. Example: non-scenario ids up to 12 and two
	 * scenario features give the scenario hazards ids 13 and 14. Lines are printed in ascending id
	 * order through the TreeMap.
	 */
	private void createPotentialHazardsTextFile() {
		File file = new File(filesDirectory + File.separator + "input_potential_hazards_data.txt");
		PrintWriter writer= null;
		FeatureCollection outputCollection = null;
		FeatureIterator iterator = null;
		try {
			writer = new PrintWriter (file);
			writer.println("                   Potential_Hazards_Data");
			writer.println();
			int maxId = 0 ;

			int outputCount = 0;
			Map<Integer, String> outputLineMap = new TreeMap<Integer, String>();

			String c1ToC18 = generateC1ToC18();
			for (FeatureDataset potentialHazardsDataset : potentialHazardsDatasets)
			{

				outputCollection = potentialHazardsDataset.getFeatures();


				iterator = outputCollection.features();

				while (iterator.hasNext())
				{
					Feature f = iterator.next();

					// The type test sits inside the feature loop, so scenario datasets are still
					// iterated here but add no lines.
					if (potentialHazardsDataset.getTypeId().equals("ncsa.maeviz.socialscience.schemas.scenarioEarthquakePotentialHazard.v1.0"))
					{
						continue;
					}

					String hazId = FeatureUtils.getFieldValue(f, "hazard_id");

					int iHazId = Integer.parseInt(hazId);

					if (iHazId > maxId)
					{
						maxId = iHazId;
					}
					String probability = FeatureUtils.getFieldValue(f, "probabilit");
					String unsafeDistance = FeatureUtils.getFieldValue(f, "unsaf_dist");
					String vulnerableDistance = FeatureUtils.getFieldValue(f, "vuln_dist");
					//TODO deal with c values here
					String s = iHazId+"\t"+probability+"\t"+unsafeDistance+"\t"+vulnerableDistance+"\t"+c1ToC18;
					outputLineMap.put(iHazId, s);
					outputCount++;
				}
				outputCollection.close(iterator);
				outputCollection = null;
			}
			// scenario earthquake hazards are numbered after the highest hazard id
			for (FeatureDataset potentialHazardsDataset : potentialHazardsDatasets)
			{

				outputCollection = potentialHazardsDataset.getFeatures();
				iterator = outputCollection.features();

				while (iterator.hasNext())
				{
					Feature f = iterator.next();

					if (potentialHazardsDataset.getTypeId().equals("ncsa.maeviz.socialscience.schemas.scenarioEarthquakePotentialHazard.v1.0"))
					{
						maxId ++;
						int iHazId = maxId;

						String probability = FeatureUtils.getFieldValue(f, "probabilit");
						String unsafeDistance = FeatureUtils.getFieldValue(f, "unsaf_dist");
						String vulnerableDistance = FeatureUtils.getFieldValue(f, "vuln_dist");
						//TODO deal with c values here
						String s = iHazId+"\t"+probability+"\t"+unsafeDistance+"\t"+vulnerableDistance+"\t"+c1ToC18;
						outputLineMap.put(iHazId, s);
						outputCount++;
					}
				}
				outputCollection.close(iterator);
				outputCollection = null;
			}
			writer.println("Number_of_potential_hazards=\t"+outputCount);
			writer.println();
			writer.println("Potential_Hazard_ID\tLikelyhood\tUnsafe_distance\tVulnerability_distance\tc1\tc2\tc3\tc4\tc5\tc6\tc7\tc8\tc9\tc10\tc11\tc12\tc13\tc14\tc15\tc16\tc17\tc18");


			for (String s : outputLineMap.values())
			{
				writer.println(s);
			}

			writer.close();


		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
			return;
		}finally {
			if (outputCollection != null)
			{
				outputCollection.close(iterator);
			}
		}

	}

	/**
	 * Writes a matrix with one column per environmental impact id and one row per alternative,
	 * starting with its tempid. Each cell is the alternative's value in the impact's field, or 0
	 * when the feature has no such column. tempid must hold an Integer and the impact fields
	 * Doubles for the casts to succeed. Rows collect in one builder, each ending in a newline.
	 */
	private void createEnvironmentalImpactDataAnalysisTextFile()
	{
		PrintWriter writer = null;
		File file = new File(filesDirectory + File.separator + "data_analysis_environmental_impacts.txt");
		FeatureCollection temporaryHousingAlternativesFeatures = null;
		FeatureIterator iterator = null;

		try {
			writer = new PrintWriter(file);
			writer.println("Housings_Environmental_Impacts_onEnv._Areas");
			writer.println();
			writer.print("Environmental_Area_ID\t");

			for (EnvironmentalImpact impact : this.environmentalImpactList)
			{
				String name = impact.getId()+"\t";
				writer.print(name);
			}
			writer.println();
			writer.println("Temporary_housing_ID");
			StringBuilder s = new StringBuilder();


			temporaryHousingAlternativesFeatures = tempHousingAlternatives.getFeatures();
			iterator = temporaryHousingAlternativesFeatures.features();


			while (iterator.hasNext())
			{
				Feature f = iterator.next();
				int id = (Integer)f.getAttribute(FeatureUtils.findColumn(f, "tempid"));

				s.append(id +"\t");



				for (EnvironmentalImpact impact : this.environmentalImpactList)
				{
					String value = "0";
					int col = FeatureUtils.findColumn(f, impact.getFieldName());
					if (col != -1)
					{
						double d = (Double)f.getAttribute(col);
						value = Double.toString(d);


					}

					s.append(value +"\t");
				}
				s.append("\n");	
			}
			writer.println(s.toString());
			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
		}finally{
			temporaryHousingAlternativesFeatures.close(iterator);
		}
	}


	/**
	 * Writes fixed intensity levels and an overall maximum, then the impact count and one line per
	 * impact with its id, relative weight and maximum allowable impact, in the list order that
	 * also orders the columns of the impacts matrix.
	 */
	private void createEnvironmentalImpactWeightsTextFile() {
		File file = new File(filesDirectory + File.separator + "input_environmental_data.txt");
		PrintWriter writer= null;
		try{
			writer = new PrintWriter (file);
			writer.println("Environmental_Data");
			writer.println();
			writer.println("Environmental_Impact_intensities(4_values_ascending)=\t0\t1\t2\t3");
			writer.println();
			writer.println("Maximum_allowable_environmental_impact=\t2");
			writer.println();
			writer.println("Number_of_environmental_areas=\t"+this.environmentalImpactList.size());
			writer.println();
			writer.println("Environmental_areas_data:");
			writer.println("ID\trelative_weight\tmax_allowable_impact");
			for (EnvironmentalImpact impact : environmentalImpactList)
			{
				writer.println(impact.getId()+"\t"+impact.getWeight()+"\t"+impact.getMaxAllowableImpact());
			}
			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
		}
	}


	/**
	 * Writes the alternatives file: their count, ids and capacities, then for each objective's
	 * sub-metrics one row of each alternative's value in that metric's field. Ids, capacities and
	 * each value row come from separate passes over the alternatives in collection order.
	 * Sub-metrics named DisplacementMetric1 are left out here. Returns the summed capacity; if
	 * reading fails before the capacities are built, the default 0 gives 0.
	 */
	private int createTemporaryHousingBuildingDataTextFile() {
		File file = new File(filesDirectory + File.separator + "input_temporary_housing_data.txt");
		PrintWriter writer= null;
		String capacities = "0";
		try {
			writer = new PrintWriter (file);
			writer.println("\t\t\t\t\tTemporary_Housing_Data");
			writer.println();
			writer.println();
			FeatureCollection coll = tempHousingAlternatives.getFeatures();
			int size = coll.size();
			writer.println("Number_of_available_temporary_housing_alternatives\t\t\t\t\t\t"+size);
			writer.println();
			writer.println("Input_the_ID_of_each_alternative");
			String ids = getTemporaryHousingIds();
			writer.println(ids);
			writer.println();
			writer.println("Input_the_capacity_of_each_alternative(in_number_of_families):");
			capacities = getHousingAlternativeCapacities();
			writer.println(capacities);
			writer.println();
			writer.println("optimization_objectives_metrics_values(optimization_attributes):");
			writer.println();
			//write metrics values here
			writer.println();
			for (int i=0; i<optimizationObjectives.size(); i++)
			{

				OptimizationObjective oo = optimizationObjectives.get(i);
				List<ObjectiveMetric> metrics = oo.getSubMetrics();
				for (ObjectiveMetric metric : metrics)
				{

					if (DISPLACEMENT_METRIC1.equals(metric.getFieldName()))
					{
						continue;
					}
					writer.println("Optimization_objective_ID=\t"+oo.getId());
					writer.println();
					writer.println("Metric_ID=\t"+metric.getId());
					writer.println("Values:");

					String vals = getFieldValues(metric.getFieldName());
					writer.println(vals);
					writer.println();

				}



			}



			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
		}
		return getTotalFromCapacities(capacities);

		
	}
	
	/**
	 * Sums a tab-separated capacity row. String.split drops trailing empty fields, so 50 tab 30
	 * tab gives 80 without a parse error; any other non-integer field is logged and skipped.
	 */
	private int getTotalFromCapacities(String capacities)
	{
		String[] split = capacities.split("\t");
		int total = 0;
		for (String s : split)
		{
			try
			{
				total += Integer.parseInt(s);
			}
			catch (NumberFormatException e)
			{
				logger.error("could not parse capacities of temp housing", e);
			}
		}
		return total;
	}


	/**
	 * Builds one tab-terminated row with each alternative's value in fieldName, in its toString
	 * form, or 0 when the feature lacks that column.
	 */
	private String getFieldValues(String fieldName) {
		StringBuilder s = new StringBuilder();
		String value;
		FeatureCollection temporaryHousingAlternativesFeatures = null;
		FeatureIterator iterator = null;
		try {
			temporaryHousingAlternativesFeatures = tempHousingAlternatives.getFeatures();
			iterator = temporaryHousingAlternativesFeatures.features();
			while (iterator.hasNext())
			{
				Feature f = iterator.next();

				value = "0";
				int col = FeatureUtils.findColumn(f, fieldName);
				if (col != -1)
				{
					value = f.getAttribute(col).toString();
				}
				s.append(value +"\t");
			}

		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
		} finally
		{
			temporaryHousingAlternativesFeatures.close(iterator);
		}
		return s.toString();
	}


	/**
	 * Builds the tab-terminated capacity row from each alternative's capacity attribute, which
	 * must be an Integer for the cast.
	 */
	private String getHousingAlternativeCapacities() {
		StringBuilder s = new StringBuilder();


		FeatureCollection temporaryHousingAlternativesFeatures = null;
		FeatureIterator iterator = null;
		try {
			temporaryHousingAlternativesFeatures = tempHousingAlternatives.getFeatures();
			iterator = temporaryHousingAlternativesFeatures.features();
			while (iterator.hasNext())
			{
				Feature f = iterator.next();
				int col = FeatureUtils.findColumn(f, "capacity");
				int capacity = (Integer)f.getAttribute(col);

				s.append(capacity +"\t");
			}

		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
		}finally{
			temporaryHousingAlternativesFeatures.close(iterator);
		}
		return s.toString();
	}


	/**
	 * Writes one building type number per alternative in collection order, as assigned by
	 * getTemporaryHousingBuildingTypeIds.
	 */
	private void createTemporaryHousingBuildingTypeTextFile() {
		File file = new File(filesDirectory + File.separator + "input_temporary_housing_bldg_types.txt");
		PrintWriter writer= null;
		try {
			writer = new PrintWriter (file);
			writer.println("Temporary_Housing_Building_Types");
			writer.println();
			writer.println();
			writer.println("Input_the_Building_Type_ID_of_each_alternative_in_order:");

			String ids = getTemporaryHousingBuildingTypeIds();
			writer.println(ids);
			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
		}

	}

	/**
	 * Numbers distinct struct_typ values 1, 2, ... in first-seen order and returns each
	 * alternative's number, so types A, B, A give 1 tab 2 tab 1 tab. It replaces buildingTypeIdMap
	 * as it goes, and the building types data file depends on that map.
	 */
	private String getTemporaryHousingBuildingTypeIds() {
		buildingTypeIdMap = new HashMap<String, Integer>();
		StringBuilder s= new StringBuilder();
		int nextId = 1;

		FeatureCollection temporaryHousingAlternativesFeatures = null;
		FeatureIterator iterator = null;
		try {
			temporaryHousingAlternativesFeatures = tempHousingAlternatives.getFeatures();
			iterator = temporaryHousingAlternativesFeatures.features();
			while (iterator.hasNext())
			{
				Feature f = iterator.next();
				int typeCol = FeatureUtils.findColumn(f, "struct_typ");
				String structureType = (String)f.getAttribute(typeCol);
				int currentId = 0;
				if (this.buildingTypeIdMap.containsKey(structureType))
				{
					currentId = buildingTypeIdMap.get(structureType);
				}
				else
				{
					buildingTypeIdMap.put(structureType, nextId);
					currentId = nextId;
					nextId ++;
				}


				s.append(currentId +"\t");
			}

		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
		}finally
		{
			temporaryHousingAlternativesFeatures.close(iterator);
		}

		return s.toString();


	}


	/**
	 * Joins columns 4 to 21 of the first row of the building types table with tabs; trim removes
	 * the final tab. An empty table is logged and a fixed default row is returned.
	 */
	private String generateC1ToC18()
	{
		DefaultTableModel model = buildingTypesDataTable.getTableModel();
		if (model.getRowCount() < 1)
		{
			logger.error("No building types data specified");
			return "0.167\t1\t0\t10\t0\t0\t1\t0\t10\t0\t0\t0\t0\t0\t1\t0\t0\t0";
		}
		StringBuilder sb = new StringBuilder(35);
		// c1..c18 are columns 4..21 of the first row
		for (int i=1; i<=18; i++)
		{
			sb.append(model.getValueAt(0, i+3).toString());
			sb.append("\t");			
		}

		return sb.toString().trim();

	}

	/**
	 * Collects the distinct hazard ids of column 1 in ascending order; they become the matrix
	 * columns.
	 */
	private SortedSet<Integer> getUniqueHazardIds(DefaultTableModel model)
	{
		SortedSet<Integer> ret = new TreeSet<Integer>();
		for (int i=0; i<model.getRowCount(); i++)
		{
			ret.add(Integer.parseInt(model.getValueAt(i,1).toString()));
		}

		return ret;
	}
	private String combineStrHaz(String building, Integer hazard)
	{
		return combineStrHaz(building, hazard.toString());
	}
	/**
	 * Keys a performance value by building type and hazard, so type A and hazard 3 give A:3.
	 */
	private String combineStrHaz(String building, String hazard)
	{
		return building + ":" + hazard;
	}

	/**
	 * Maps each row's type:hazard key, from columns 0 and 1, to the text in the given column; a
	 * repeated pair keeps the last row's value.
	 */
	private Map<String, String> generateBuildingPerformanceMatrix(DefaultTableModel model, int column)
	{
		HashMap<String, String> ret = new HashMap<String, String>();
		for (int i=0; i<model.getRowCount(); i++)
		{
			ret.put(combineStrHaz(model.getValueAt(i,0).toString(), model.getValueAt(i,1).toString()), model.getValueAt(i, column).toString());
		}
		return ret;
	}


	/**
	 * Writes two matrices of boundary performance values, one row per building type and one column
	 * per hazard id, taken from columns 2 and 3 of the building types table. Rows follow the map
	 * returned by MiscUtils.sortMapByValue over buildingTypeIdMap and start with the type's
	 * number. The table's column 0 must hold the same struct_typ strings as the alternatives for
	 * the lookups to match. A type and hazard pair absent from the table prints as null through
	 * string concatenation.
	 */
	private void createTemporaryHousingBuildingTypesDataTextFile()
	{
		File file = new File(filesDirectory + File.separator + "input_building_types_data.txt");
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(file);
			writer.println(" Building_Types_Data ");
			writer.println(" Number_of_building_types= "+buildingTypeIdMap.size());
			writer.println("\t\t\t\t");

			Map<String, Integer> sortedMap = MiscUtils.sortMapByValue(buildingTypeIdMap);
			DefaultTableModel model = buildingTypesDataTable.getTableModel();
			SortedSet<Integer> uniqueHazards = getUniqueHazardIds(model);

			writer.println("Boundary_Building_performance_1_matrix:");


			StringBuilder sb = new StringBuilder(1000);
			sb.append("Building_Type_ID/Hazard_ID");
			for (Integer i : uniqueHazards)
			{
				sb.append("\t"+i.toString());
			}
			writer.println(sb.toString());

			Map<String, String> matrix1 = generateBuildingPerformanceMatrix(model, 2);

			for (String bType : sortedMap.keySet())
			{
				sb = new StringBuilder(1000);
				sb.append(sortedMap.get(bType));
				for (Integer haz : uniqueHazards)
				{
					String val = matrix1.get(combineStrHaz(bType, haz));
					sb.append("\t"+val);
				}
				writer.println(sb);
			}




			writer.println();
			writer.println();

			writer.println("Boundary_Building_performance_2_matrix:");


			sb = new StringBuilder(1000);
			sb.append("Building_Type_ID(same_order_as_above)/Hazard_ID(same_order_as_above)");
			for (Integer i : uniqueHazards)
			{
				sb.append("\t"+i.toString());
			}
			writer.println(sb.toString());

			Map<String, String> matrix2 = generateBuildingPerformanceMatrix(model, 3);

			for (String bType : sortedMap.keySet())
			{
				sb = new StringBuilder(1000);
				sb.append(sortedMap.get(bType));
				for (Integer haz : uniqueHazards)
				{
					String val = matrix2.get(combineStrHaz(bType, haz));
					sb.append("\t"+val);
				}
				writer.println(sb);
			}



			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
		}

	}

	/**
	 * Returns each alternative's tempid, which must be an Integer attribute, as a tab-terminated
	 * row in collection order.
	 */
	private String getTemporaryHousingIds() {
		StringBuilder s = new StringBuilder();

		List<Integer> ids= new LinkedList<Integer>();

		FeatureCollection temporaryHousingAlternativesFeatures = null;
		FeatureIterator iterator = null;
		try {
			temporaryHousingAlternativesFeatures = tempHousingAlternatives.getFeatures();
			iterator = temporaryHousingAlternativesFeatures.features();
			while (iterator.hasNext())
			{


				Feature f = iterator.next();
				int id = (Integer)f.getAttribute(FeatureUtils.findColumn(f, "tempid"));
				s.append(id +"\t");

				ids.add(id);
			}
			temporaryHousingAlternativesFeatures.close(iterator);

		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
		} 

		return s.toString();
	}

	/**
	 * Writes a fixed table of increment choices and solution counts; nothing here depends on the
	 * model's inputs.
	 */
	private void createIncrementOptionsTextFile() {

		File file = new File (filesDirectory + File.separator + "increment_options.txt");
		PrintWriter writer;
		try {
			writer = new PrintWriter(file);
			writer.println("Available Increment Options:");
			writer.println();
			writer.println("Increment\tNumber of Corresponding Optimal Solutions");
			writer.println("0.050000\t1775");
			writer.println("0.100000\t290");
			writer.println("0.250000\t39");
			writer.println("0.500000\t14");
			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
		}


	}

	/**
	 * Writes the chosen increment text as held, without parsing or range checks.
	 */
	private void createIncrementOptionInputTextFile()
	{
		File file = new File(filesDirectory + File.separator + "input_selected_increment.txt");
		try {
			PrintWriter writer = new PrintWriter(file);
			writer.println("selected_increment_value(from_0_to_1:\t"+this.incrementOption);
			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("Error creating input_selected_increment.txt file");
		}
	}


	/**
	 * Writes, for each objective name in housingOptimizationWeights, one line per metric id with
	 * its weight, in the iteration order of the supplied maps.
	 */
	private void createOptimalLimitsIputMetricWeights()
	{
		File file = new File(filesDirectory + File.separator + "optimal_limits_input_metrics_weights.txt");

		try {
			PrintWriter writer = new PrintWriter (file);
			writer.println("\t\tMetrics_relative_weights(only_if_objective_has_more_that_one_metric)");
			writer.println();

			for (String objectiveName : housingOptimizationWeights.keySet())
			{
				Map<String, Double> weights = housingOptimizationWeights.get(objectiveName);
				Iterator<String> it = weights.keySet().iterator();
				writer.println("Optimization_Objective_ID=\t"+objectiveName);
				while(it.hasNext())
				{
					
					
					String metricId = it.next();
					double weight = weights.get(metricId);
					writer.println("Metric_ID=\t"+metricId +"\t"+"Metric_weight="+"\t"+weight);
				}
				writer.println();

			}		

			writer.close();


		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
		}

	}

	/**
	 * Sums every objective's metric count.
	 */
	private int getNumMetrics() {
		int ret = 0;
		for (OptimizationObjective obj : this.optimizationObjectives)
		{
			ret += obj.getNumberOfMetrics();
		}
		return ret;
	}


	/**
	 * Writes the objectives file that createObjectiveList later parses, starting with the
	 * objective count and the metric count, reduced by one when the distance metric is used. The
	 * path joins workDirectory and Text_files directly, which reaches the filesDirectory folder
	 * when workDirectory ends in a separator, as createTempDirectory ensures.
	 */
	private void createInputOptimizationObjectivesTextFile() {
		try {
			int numObjectives = optimizationObjectives.size();
			int numMetrics = getNumMetrics();
			if (isDistanceMetricUsed())
			{
				numMetrics --;
			}
			File file = new File(workDirectory + "Text_files/input_optimization_objectives.txt");
			PrintWriter writer = new PrintWriter(file);

			writer.println("\t\t\t\t\tOptimization_Objectives");
			writer.println();
			writer.println("Number_of_Optimization_Objectives=\t\t"+numObjectives);
			writer.println("Number_of_temporary_housing_Optimization_attributes=\t\t"+numMetrics);
			writer.println();

			int displacementConsidered = 0;
			int displacementId = 1;

			int safetyConsidered = 0;
			int safetyId = 1;

			int envConsidered = 0;
			int envId = 1;
			
			

			// Each objective is written through its toString. Each is checked for displacement,
			// then safety, then environment, and only the first match is recorded; a later
			// objective with the same metric overwrites the id. Flags stay 0 and ids 1 when no
			// objective has the metric.
			for (OptimizationObjective obj : optimizationObjectives)
			{

				
				writer.println(obj.toString());
				writer.println();

				if (obj.getSubMetric(DISPLACEMENT_METRIC1) != null)
				{
					displacementConsidered = 1;
					displacementId = obj.getSubMetric(DISPLACEMENT_METRIC1).getId();
				} else if (obj.getSubMetric(SAFETY_METRIC1) != null)
				{
					safetyConsidered = 1;
					safetyId = obj.getSubMetric(SAFETY_METRIC1).getId();
				} else if (obj.getSubMetric(ENVIRONMENT_METRIC1) != null)
				{
					envConsidered = 1;
					envId = obj.getSubMetric(ENVIRONMENT_METRIC1).getId();
				}

			}

			String displacementConsideredStatement = "Displacement_distance_considered_as_socioeconomic_metric(1=True,0=False)=";
			String displacementIdStatement = "Displacement_distance_metric_ID=";
			writer.println(displacementConsideredStatement +"\t"+displacementConsidered);
			writer.println(displacementIdStatement +"\t"+displacementId);
			writer.println();

			String safetyConsideredStatement = "Safety_Index_considered_as_public_safety_metric(1=True,0=False)=";
			String safetyIdStatement = "Safety_Index_metric_ID=";
			writer.println(safetyConsideredStatement +"\t"+safetyConsidered);
			writer.println(safetyIdStatement +"\t\t"+safetyId);
			writer.println();

			String envConsideredStatement = "Environmental_Impact_Index_considered_as_Environmental_Impact_metric(1=True,0=False)=";
			String enviIdStatement = "Environmental_Impact_Index_metric_ID=";
			writer.println(envConsideredStatement +"\t"+envConsidered);
			writer.println(enviIdStatement +"\t"+envId);


			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
		}

	}

	/**
	 * Creates a folder under java.io.tmpdir named tempHousing plus the current time in
	 * milliseconds, and its Text_files subfolder, then sets workDirectory with a trailing
	 * separator and filesDirectory, returning the latter.
	 */
	public String createTempDirectory()
	{
		String tmpDir = System.getProperty("java.io.tmpdir");
		if (!tmpDir.endsWith(File.separator))
		{
			tmpDir += File.separator;
		}
		long time = Calendar.getInstance().getTimeInMillis();
		File dir = new File(tmpDir + "tempHousing" + Long.toString(time));
		dir.mkdirs();
		workDirectory = dir.getAbsolutePath();
		if (!workDirectory.endsWith(File.separator))
		{
			workDirectory += File.separator;
		}
		File textFiles = new File (workDirectory + TemporaryHousingModel.TEXT_FILES_DIR);
		textFiles.mkdirs();
		filesDirectory = textFiles.getAbsolutePath();
		return filesDirectory;

	}

	/**
	 * Deletes a folder tree depth first. Failures on children are ignored, so the result is that
	 * of deleting the folder itself, which fails while anything remains in it; a missing folder
	 * counts as deleted.
	 */
	@SuppressWarnings("unused")
	private boolean deleteFolder(File folder) {
		if (!folder.exists())
			return true;

		if (folder.listFiles().length == 0)
			return folder.delete();

		for (File f : folder.listFiles()) {
			if (f.isFile()) {
				if (!f.delete()) {
				}
			} else if (f.isDirectory()) {
				if (!deleteFolder(f)) {
				}
			}
		}

		return folder.delete();
	}

	public String getWorkingDirectory() {

		return workDirectory;
	}

	/**
	 * Fills the given model from optimal_limits_output_values.txt. A line starting Optimization
	 * Objective ID: and a tab gives the objective id in its second field, and the next line names
	 * the value columns; columns, with objectivid first and field_name last, are added only for
	 * the first such block. Each following line that starts with a tab becomes a row of objective
	 * id, metric id from its second field, the values, and the field name for that pair. A block
	 * ends at the first line without a leading tab. A missing or unreadable file gives one no data
	 * column with one empty row.
	 */
	public DefaultTableModel getOptimalLimitsTable(DefaultTableModel model) {
		BufferedReader reader = null;
		try {
			int numberOfDisplacedFamilies = readTotalDislocatedFamiliesFromTextFile();
			reader = new BufferedReader(new FileReader(filesDirectory + File.separator +OPTIMAL_LIMITS_OUTPUT_VALUES_TXT));
			String line = null;
			boolean firstTime = false;
			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith("Optimization Objective ID:"+"\t"))
				{
					String[] split = line.split("\t");
					System.out.println("line: " + line);
					String objectiveId = split[1];
					line = reader.readLine();
					split = line.split("\t");
					if (!firstTime)
					{
						model.addColumn("objectivid");
					}
					for (int i=1; i<split.length; i++)
					{
						if (!firstTime)
						{
							model.addColumn(split[i]);
						}
					}
					if (!firstTime)
					{
						model.addColumn("field_name");
					}
					firstTime = true;
					boolean more = true;
					while (more)
					{
						line = reader.readLine();
						if (line != null && line.startsWith("\t"))
						{
							split = line.split("\t");
							Vector<String> vals = new Vector<String>();
							vals.add(objectiveId);
							vals.add(split[1]);
							for (int i=2; i<split.length; i++)
							{
								String val = split[i];
								try
								{
									// Only the first space-separated token is parsed, and one that
									// is not a number becomes 0.
									String[] avg = val.split(" ");
									val = avg[0];
									double dblVal = 0.0D;
									try {
										dblVal = Double.parseDouble(val);
									} catch (NumberFormatException nfe)
									{
										//do nothing
									}
									if (i <= 3) //first two values are averaged by the number of families
									{
										dblVal = dblVal / numberOfDisplacedFamilies;
									}
									// Every value is stored as hex text; for example 600 in field
									// 2 with 200 families becomes 3.0, stored as 0x1.8p1. A family
									// total of 0 turns the divided fields into Infinity or NaN.
									String hexString = Double.toHexString(dblVal);
									vals.add(hexString);
								}
								catch (NumberFormatException nex)
								{
									logger.error("Could not parse and avg by number of families " +val +" -- using without parsing", nex);
									vals.add(split[i]);
								}
								
							}
							vals.add(findFieldName(Integer.parseInt(vals.get(0)), Integer.parseInt(vals.get(1))));
							model.addRow(vals);
						}
						else
						{
							more = false;
						}
					}
				}
			}

			return model;

		} catch (FileNotFoundException e) {
			logger.error("could not write temp housing text file", e);
			model.addColumn("no data");
			model.addRow(new Object[]{""});
			return model;
		} catch (IOException e) {
			logger.error("could not write temp housing text file", e);
			model.addColumn("no data");
			model.addRow(new Object[]{""});
			return model;
		} finally {
			if (reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("could not close reader", e);
				}
			}
		}
	}

	/**
	 * Searches for the objective with this id, then its metric with this id, and returns that
	 * metric's field name, or Unknown when either is absent.
	 */
	private String findFieldName(int objectiveId, int metricId) {
		for (int i=0; i<this.optimizationObjectives.size(); i++)
		{
			OptimizationObjective oo = optimizationObjectives.get(i);
			if (oo.getId() == objectiveId)
			{

				List<ObjectiveMetric> metrics = oo.getSubMetrics();

				for (int j=0; j<metrics.size(); j++)
				{
					ObjectiveMetric metric = metrics.get(j);
					if (metric.getId() == metricId)
					{
						return metric.getFieldName();
					}
				}

			}
		}
		return "Unknown";
	}

	public void setOptimizationObjectives(
			List<OptimizationObjective> optimizationObjectives) {
		this.optimizationObjectives = optimizationObjectives;
	}

	public boolean isSafetyMetricUsed() {
		return safetyMetricUsed;
	}

	public void setSafetyMetricUsed(boolean safetyMetricUsed) {
		this.safetyMetricUsed = safetyMetricUsed;
	}

	public boolean isEnvironmentalMetricUsed() {
		return environmentalMetricUsed;
	}

	public void setEnvironmentalMetricUsed(boolean environmentalMetricUsed) {
		this.environmentalMetricUsed = environmentalMetricUsed;
	}

	public boolean isDistanceMetricUsed() {
		return distanceMetricUsed;
	}

	public void setDistanceMetricUsed(boolean distanceMetricUsed) {
		this.distanceMetricUsed = distanceMetricUsed;
	}

	/**
	 * Sets filesDirectory to the Text_files subfolder; unlike createTempDirectory it keeps
	 * workingDirectory exactly as given.
	 */
	public void setWorkingDirectory(String workingDirectory) {
		this.workDirectory = workingDirectory;
		File f = new File(workingDirectory + File.separator + "Text_files");
		filesDirectory = f.getAbsolutePath();
	}

	/**
	 * A table dataset supplies the work folder from its Directory column in row 0; a text files
	 * dataset supplies the Text_files folder itself, whose parent becomes the work folder. Other
	 * dataset types change nothing.
	 */
	@SuppressWarnings("rawtypes")
	public void setWorkingDirectoryByDataset(Dataset myDataset)
	{
		if (myDataset instanceof TableDataset)
		{
			TableDataset data = (TableDataset)myDataset;
			String dir = (String)data.getTableModel().getValueAt(0, data.findColumn("Directory"));
			this.setWorkingDirectory(dir);
		}
		else if (myDataset instanceof TextFilesDataset)
		{
			TextFilesDataset filesDs = (TextFilesDataset)myDataset;
			this.workDirectory = filesDs.getFilesDirectory().getParentFile().getAbsolutePath();
			this.filesDirectory = filesDs.getFilesDirectory().getAbsolutePath();
		}
	}

	public String getIncrementOption() {
		return incrementOption;
	}

	public void setIncrementOption(String incrementOption) {
		this.incrementOption = incrementOption;
	}		

	public void setOptimizationObjectiveWeights(
			Map<String, Map<String, Double>> optimizationObjectiveWeights) {
		this.housingOptimizationWeights = optimizationObjectiveWeights;
	}

	public FeatureDataset getTempHousingAlternatives() {
		return tempHousingAlternatives;
	}

	public void setTempHousingAlternatives(FeatureDataset tempHousingAlternatives) {
		this.tempHousingAlternatives = tempHousingAlternatives;
	}

	public void setBuildingPerformanceTable(TableDataset buildingPerformanceDataset) {
		this.buildingPerformanceTable = buildingPerformanceDataset;
	}

	public List<EnvironmentalImpact> getEnvironmentalImpactList() {
		return environmentalImpactList;
	}

	public void setEnvironmentalImpactList(
			List<EnvironmentalImpact> environmentalImpactList) {
		this.environmentalImpactList = environmentalImpactList;
	}

	public List<FeatureDataset> getPotentialHazardsDatasets() {
		return potentialHazardsDatasets;
	}

	public void setPotentialHazardsDatasets(
			List<FeatureDataset> potentialHazardsDatasets) {
		this.potentialHazardsDatasets = potentialHazardsDatasets;
	}

	public TableDataset getBuildingTypesDataTable() {
		return buildingTypesDataTable;
	}

	public void setBuildingTypesDataTable(TableDataset buildingTypesData) {
		this.buildingTypesDataTable = buildingTypesData;
	}

	public FeatureDataset getBuildingPopulationDislocation() {
		return buildingPopulationDislocation;
	}

	public void setBuildingPopulationDislocation(
			FeatureDataset buildingPopulationDislocation) {
		this.buildingPopulationDislocation = buildingPopulationDislocation;
	}


	public double getMaximumDisplacementDistance() {
		return maximumDisplacementDistance;
	}

	public void setMaximumDisplacementDistance(
			double maximumDisplacementDistance) {
		this.maximumDisplacementDistance = maximumDisplacementDistance;
	}

	public void setPreferredZones(FeatureDataset preferredZones) {
		this.preferredZones = preferredZones;
	}

	public void setDislocationZoneFieldId(String dislocationZoneFieldId) {
		this.dislocationZoneFieldId = dislocationZoneFieldId;
	}

	public void setPreferredZoneFieldId(String preferredZoneFieldId) {
		this.preferredZoneFieldId = preferredZoneFieldId;
	}

	/**
	 * Stores a fraction, so 25 becomes 0.25.
	 */
	public void setPercentOfDislocation(double percent)
	{
		this.percentOfDislocation = percent / 100;
	}

	public boolean hasError() {
		if (errorStatus != null)
		{
			return true;
		}
		return false;
	}

	public String getErrorMsg() {
		return errorStatus;
	}


	/**
	 * Reads part_a_progress.txt to its last line and parses that line's fifth space-separated
	 * token as the first run's metric count; a shorter line, a missing file or a non-integer token
	 * gives 0.
	 */
	private int getNumMetricsInFirstRun()
	{
		int numMetrics = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filesDirectory + File.separator +"part_a_progress.txt"));
			String buffer = "";
			String line = "";
			// only the last line of the progress file is used
			while ((buffer = reader.readLine()) != null)
			{
				line = buffer;
			}

			String[] split = line.split(" ");

			if (split.length > 4)
			{
				String tmp = split[4];
				try {
					numMetrics = Integer.parseInt(tmp);
				}catch (NumberFormatException e)
				{
					logger.error("Error reading first run file for time estimate", e);
					return 0;
				}
			}
		} catch (FileNotFoundException e) {
			logger.error("Error reading first run file for time estimate", e);
			return 0;
		}catch (IOException e)
		{
			logger.error("Error reading first run file for time estimate", e);
			return 0;
		}finally
		{
			if(reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("could not close reader", e);
				}
			}
		}

		return numMetrics;
	}

	/**
	 * Counts solutions as C(q + p - 1, p - 1) with q = round(1/inc) and p the number of
	 * objectives, then adds 4. Example: inc 0.25 and 3 objectives give q 4, then 6! / (4! 2!) =
	 * 15, so 19 is returned. intValue keeps only the low 32 bits when the count is larger.
	 */
	public int calcNumberOfSolutions(float inc)
	{
		if (this.optimizationObjectives == null)
		{
			createObjectiveList();
		}
		int p = this.optimizationObjectives.size();
		float q = 1.0f/inc;

		// q + p - 1 
		int numerator = Math.round(q) + p - 1;
		BigInteger numeratorFactorial = factorial(numerator);
		BigInteger denomFactorial =  factorial(Math.round(q));
		BigInteger p2 = factorial(p-1);

		BigInteger denominator = denomFactorial.multiply(p2);
		int ret = numeratorFactorial.divide(denominator).intValue();
		int fudge = 4;
		return ret + fudge;
	}

	/**
	 * Recursive BigInteger factorial; any n of 1 or less, negatives included, gives 1.
	 */
	private static BigInteger factorial(int n) {
		if (n <= 1)     // base case
			return BigInteger.ONE;
		else
			return factorial(n - 1).multiply(BigInteger.valueOf(n));
	}

	/**
	 * Scales the first run's time per metric by the solution count: 12000 ms over 4 metrics is
	 * 3000 ms, and 19 solutions give 57000. The division is integral, so 10000 ms over 3 metrics
	 * gives 3333. Returns 1 when the first run's metric count is 0 or unreadable.
	 */
	public long getEstimatedRunningTime(float inc)
	{
		long timeInFirstRun = readRunningTime();
		int metricsInFirstRun = getNumMetricsInFirstRun();
		if (metricsInFirstRun == 0)
		{
			return 1L;
		}
		long timePerMetric = (timeInFirstRun / (long)metricsInFirstRun);
		return timePerMetric * calcNumberOfSolutions(inc);
	}

	public void setUnits(Map<String, String> units2) 
	{
		units = units2;
	}

	/**
	 * Reads saved_data.txt, skipping to the line that starts with
	 * 4-Feasible_Temporary_Housing_Alternatives, then takes the first tab field of each following
	 * line as an id until a line of at most one character or the end. A parse error stops reading
	 * and keeps the ids read so far.
	 */
	public List<Integer> getFeasibleHousingIds() 
	{
		List<Integer> ret = new LinkedList<Integer>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filesDirectory + File.separator + "saved_data.txt"));

			//1001	50
			//read until we get to feasible temp housing alternatives -- read next line
			String line = null;

			while ((line = reader.readLine()) != null && !line.startsWith("4-Feasible_Temporary_Housing_Alternatives" ))
			{

			}	
			String pair = null;
			while ((pair = reader.readLine()) != null && pair.length() > 1)
			{
				String[] split = pair.split("\t");
				ret.add(Integer.parseInt(split[0]));

			}
		} catch (FileNotFoundException e) {
			logger.error("could not read feasible housing ids", e);
		} catch (IOException e) {
			logger.error("could not read feasible housing ids", e);
		} catch (NumberFormatException e)
		{
			logger.error("could not read feasible housing id", e);
		} finally
		{
			if (reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					//do nothing, hopefully
				}
			}
		}
		return ret;

	}

	/**
	 * Same scan as getFeasibleHousingIds, summing each pair's second field instead; a parse error
	 * keeps the partial sum.
	 */
	private int getFeasibleHousingCapacity() 
	{
		int capacity = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filesDirectory + File.separator + "saved_data.txt"));

			//1001	50
			//read until we get to feasible temp housing alternatives -- read next line
			String line = null;

			while ((line = reader.readLine()) != null && !line.startsWith("4-Feasible_Temporary_Housing_Alternatives" ))
			{

			}	
			String pair = null;
			while ((pair = reader.readLine()) != null && pair.length() > 1)
			{
				String[] split = pair.split("\t");
				capacity += Integer.parseInt(split[1]);

			}
		} catch (FileNotFoundException e) {
			logger.error("could not read feasible housing ids", e);
		} catch (IOException e) {
			logger.error("could not read feasible housing ids", e);
		} catch (NumberFormatException e)
		{
			logger.error("could not read feasible housing id", e);
		} finally
		{
			if (reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					//do nothing, hopefully
				}
			}
		}
		return capacity;


	}


	/**
	 * True when the feasible alternatives can hold every family counted in the families input
	 * file, equality included.
	 */
	public boolean confirmFeasibleHasCapacity()
	{
		int numFamilies = readTotalDislocatedFamiliesFromTextFile();
		int capacity = getFeasibleHousingCapacity();
		if (capacity >= numFamilies)
		{
			return true;
		}
		return false;
	}

	/**
	 * Adds 14 fixed columns, skips lines through the Temporary_Housing_ID header, then adds each
	 * later line as a row. Fields 3 and 5, under sfty_index and eie, are parsed into Double; the
	 * other fields stay strings.
	 */
	public void loadFeasibilityTable(DefaultTableModel model) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filesDirectory + File.separator + "output_feasibility_check.txt"));
			
			//Temporary_Housing_ID	Safety_Feasibility	Safety_Index	Environmental_Impact_Feasibility	Environmental_Impact_Index	Environmental_Impact_1	Environmental_Impact_1	Environmental_Impact_2	Environmental_Impact_3	Environmental_Impact_4	Environmental_Impact_5	Environmental_Impact_6	Environmental_Impact_7	Environmental_Impact_8
			boolean printFirst = false;
			model.addColumn("housing_id");
			model.addColumn("status");
			model.addColumn("safety");
			model.addColumn("sfty_index");
			model.addColumn("env_impact");
			model.addColumn("eie");
			model.addColumn("env_area1");
			model.addColumn("env_area2");
			model.addColumn("env_area3");
			model.addColumn("env_area4");
			model.addColumn("env_area5");
			model.addColumn("env_area6");
			model.addColumn("env_area7");
			model.addColumn("env_area8");
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				if (!printFirst)
				{
					if (line.startsWith("Temporary_Housing_ID"))
					{
						printFirst = true;
					}
				}
				else
				{
					String[] split = line.split("\t");
					// Rows with fewer than 14 tab-separated fields are skipped. Only the first 14
					// are kept.
					Object[] retObj = new Object[14];
					if (split.length < retObj.length)
					{
						continue;
					}
					
					for (int i=0; i<retObj.length; i++)
					{
						Object val = split[i];
						if (i == 3 || i== 5)
						{
							double tmpDouble = Double.parseDouble(val.toString());
							
							val = tmpDouble;
						}
						retObj[i] = val;
					}
					model.addRow(retObj);
				}
			}
		
		} catch (IOException e) {
			logger.error("Could not load the feasibility table", e);
		} finally {
			if (reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("could not close reader", e);
				}
			}
		}
	}
}
