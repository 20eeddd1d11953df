/*
 * Turns the output file of the temporary housing optimization into one map dataset per solution.
 * The file is read twice from the top. parseMetrics collects one map per solution row: objective
 * weights, values, achievement percentages and per-family sub-metrics. parseAssignments then
 * reopens the file, skips that same section with burnMetricsText, and reads one block of
 * per-alternative assignment counts for each metrics row. Each block becomes a copy of the
 * feasible housing-alternative features with an added total-assigned field, added to one
 * collection keyed by that solution's metrics map; both passes rely on the same layout of header
 * and separator lines.
 */
package ncsa.maeviz.socialscience.temphousing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.CollectionFeatureDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataUtilities;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;

public class TempHousingResultParser {
	public static final String ACHIEVEMENT_PCT = " (Achievement Pct)";
	/**
	 * Name of the integer attribute added to each result feature, holding the sum of that
	 * alternative's assignment row.
	 */
	private static final String NUM_ASSIGNED_FIELD = "noassigned";
	private static final String FEATURE_TYPE_NAME = "tempHousingResults";
	private static final Logger logger = Logger.getLogger(TempHousingResultParser.class);
	private static final String TEMP_HOUSING_RESULT_SCHEMA = "ncsa.maeviz.socialscience.schemas.tempHousingResults";

	/**
	 * The model inputs are read first so sub-metrics can be scaled by the family count and
	 * features limited to feasible ids; metrics must be parsed before assignments because their
	 * count sets how many assignment blocks are read.
	 */
	public static CollectionFeatureDataset parseResults(File file, TemporaryHousingModel model, IProgressMonitor monitor) {		
		int totalDislocatedFamilies = model.readTotalDislocatedFamiliesFromTextFile();
		List<Integer> feasibleIds = model.getFeasibleHousingIds();
		FeatureDataset data = model.getTempHousingAlternativesFromTextFile();
		Map<String, String> units = model.getUnits();
		List<Map<String, String>> metrics = parseMetrics(file, model.getOptimizationObjectives(), units, totalDislocatedFamilies); 
		CollectionFeatureDataset results = parseAssignments(file, monitor, metrics, data, feasibleIds);
		results.setFriendlyName("tempHousingResultParserTestResult");
		results.setTypeId(TEMP_HOUSING_RESULT_SCHEMA);
		monitor.done();
		return results;
	}

	/**
	 * Columns are consumed strictly by position from index 1, and column 0 is never read: one
	 * weight per objective, then one value per objective, then one achievement percentage per
	 * objective, then one column per sub-metric in objective order. With two objectives of one
	 * sub-metric each, weights are columns 1-2, values 3-4, percentages 5-6 and sub-metrics 7-8. A
	 * shorter row throws an uncaught ArrayIndexOutOfBoundsException. An IOException is logged and
	 * the rows read so far are returned.
	 */
	private static List<Map<String, String>> parseMetrics(File file,
			List<OptimizationObjective> objectives, Map<String, String> units, int totalDislocatedFamilies) {
		List<Map<String,String>> results = new LinkedList<Map<String,String>>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// Skips three header lines; burnMetricsText skips the same three so both passes stay
			// aligned.
			reader.readLine();
			reader.readLine();
			reader.readLine();
			String line = null;
			while((line = reader.readLine()) != null) {
				String[] split = line.split("\\t");
				// A blank line splits into a single empty field, so it ends the section just like
				// a line without tabs.
				if(split.length == 1) {
					//we're either just starting assignment list or are done
					break;
				}
				// Keys keep the order in which their columns were read.
				Map<String, String> objectivesMap = new LinkedHashMap<String, String>();
				int objectiveIndex = 1;
				for(OptimizationObjective objective : objectives) {
					String weightKey = objective.getName() + Messages.getString("TempHousingResultParser.weight"); //$NON-NLS-1$
					objectivesMap.put(weightKey, split[objectiveIndex++]);
				}
				
				for(OptimizationObjective objective : objectives) {
					String key = objective.getName();
					String valueKey = key + Messages.getString("TempHousingResultParser.value"); //$NON-NLS-1$
					String value = split[objectiveIndex++];
					// Units are looked up by the bare objective name and appended in parentheses
					// when present.
					String unit = units.get(key);
					if(unit != null) {
						//there is a unit
						valueKey += " (" + unit + ")";
					}
					objectivesMap.put(valueKey, value);
				}
				
				for(OptimizationObjective objective : objectives) {
					String key = objective.getName();
					objectivesMap.put(key + ACHIEVEMENT_PCT, split[objectiveIndex++]);
				}
				
				for(OptimizationObjective objective : objectives) {
					String objectiveName = objective.getName();
					for(ObjectiveMetric metric : objective.getSubMetrics()) {
						String metricName = metric.getMetricName();
						String value = split[objectiveIndex++];
						
						/* if this is Public-Expenditures, do nothing, otherwise change to 
						 * average by dividing by the number of dislocated families, and if it's 
						 * Environmental-Impact, also change to percentage by multiplying by 100. */
						if(!objectiveName.matches("Public-Expenditures.*")) {
							// Worked example: a raw value of 300 with 150 dislocated families
							// becomes 2.0, and 200.0 for an Environmental-Impact objective. The
							// division is in double, so a zero family count yields Infinity or NaN
							// rather than an exception.
							double dblValue = 0.0;
							try {
								dblValue = Double.parseDouble(value);
								dblValue = dblValue / totalDislocatedFamilies;
								if(objectiveName.matches("Environmental-Impact.*")) {
									dblValue = dblValue * 100;
								}
								value = Double.toString(dblValue);
							} catch (NumberFormatException e) {
								// The unparseable text is kept unchanged as the stored value.
								logger.error("Could not parse value of objectives/metrics for " + value, e);
							}
						}
						// The objective name is part of the key, so one metric name under two
						// objectives gives distinct keys; its unit is looked up by metric name.
						String metricKey = metricName + " (" + objectiveName + ") " + Messages.getString("TempHousingResultParser.value"); //$NON-NLS-1$
						String unit = units.get(metricName);
						if(unit != null) {
							//there is a unit
							metricKey += " (" + unit + ")";
						}
						objectivesMap.put(metricKey, value);
					}
					
				}
				//at this point, we have objectives, achievement pct, metrics
				results.add(objectivesMap);
			}
			reader.close();
		} catch (IOException e) {
			logger.error("Could not read temp housing metrics", e);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("Could not close metrics file", e);
				}
			}
		}
		
		return results;
	}

	/**
	 * Reads exactly metrics.size() assignment blocks, pairing the i-th block with the i-th metrics
	 * map. A missing file is logged and an empty collection is returned.
	 */
	private static CollectionFeatureDataset parseAssignments(File file, IProgressMonitor monitor, 
			List<Map<String, String>> metrics, FeatureDataset data, List<Integer> feasibleIds) {
		monitor.beginTask(Messages.getString("TempHousingResultParser.parsingResults"), metrics.size()); //$NON-NLS-1$
		CollectionFeatureDataset coll = new CollectionFeatureDataset();
		BufferedReader reader = null;
		FeatureType type = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// Moves the shared reader past the metrics section so the first getAssignments call
			// starts at the first assignment block.
			burnMetricsText(reader);
			for(int i = 0; i < metrics.size(); i++) {
				Map<String, int[]> assignments = getAssignments(reader);
				// The feature type is built once from the first block and reused for every
				// solution.
				if (type == null) {
					int numPreferredZones = getNumPreferredZones(assignments);
					type = generateFeatureType(data, numPreferredZones);
				}
				FeatureCollection collection = generateFeatureCollection(type, assignments, data, feasibleIds);
				FeatureDataset resultDataset = createFeatureDataset(collection, data);
				try {
					// When the feature collection failed to build, the dataset is null and that
					// solution's metrics get no entry.
					if(resultDataset != null) {
						coll.addDataset(resultDataset, metrics.get(i));
					}
				} catch (DatasetAdditionException e) {
					logger.error(e);
				}
			}
		} catch (FileNotFoundException e) {
			logger.error("file not found", e);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("io exception closing filereader", e);
				}
			}
		}
		monitor.done();
		return coll;
	}

	/**
	 * Counts the columns of one arbitrary row, since HashMap order is unspecified; gives 0 when
	 * the block had no rows.
	 */
	private static int getNumPreferredZones(Map<String, int[]> assignments) {
		if(assignments.size() == 0) {
			return 0;
		}
		int[] toCheck = assignments.values().iterator().next();
		return toCheck.length;
	}

	/**
	 * Must skip exactly the lines parseMetrics reads: three headers, then rows up to and including
	 * the first single-field line.
	 */
	private static void burnMetricsText(BufferedReader reader) {
		try {
			reader.readLine();
			reader.readLine();
			reader.readLine();
			String line = null;
			while((line = reader.readLine()) != null) {
				String[] split = line.split("\\t");
				if(split.length == 1) {
					//we're either just starting assignment list or are done
					break;
				}
			}
		} catch (IOException e) {
			logger.error("could not parse through the metrics text for burning", e);
		}
	}

	/**
	 * Skips three lines, then maps each row's first column to the integers in its other columns,
	 * until a row whose first field starts with "solution". That line is consumed, so the next
	 * call starts at the following block's headers. A row of 12, 3, 0 and 5 separated by tabs maps
	 * "12" to {3, 0, 5}. Unparseable numbers are logged and stored as 0; end of file ends the
	 * block.
	 */
	private static Map<String, int[]> getAssignments(BufferedReader reader) {
		Map<String, int[]> assignmentsMap = new HashMap<String, int[]>();
		try {
			reader.readLine();
			reader.readLine();
			reader.readLine();
			String line = null;
			while((line = reader.readLine()) != null) {
				String[] split = line.split("\\t");
				if(split[0].startsWith("solution")) {
					//this is the end of the assignments list
					break;
				}
				int[] assignments = new int[split.length-1];
				for(int i = 1; i < split.length; i++) {
					int assignValue = 0;
					try {
						assignValue = Integer.parseInt(split[i]);
					} catch (NumberFormatException e) {
						logger.error("Could not parse number assigned to housing alternative: " + split[i], e);
					}
					assignments[i-1] = assignValue;
				}
				// A repeated key replaces the earlier row.
				assignmentsMap.put(split[0], assignments);
			}
		} catch (IOException e) {
			logger.error("Could not read assignments from temp housing results file", e);
		}
		return assignmentsMap;
	}

	/**
	 * Walks every alternative feature and copies its attributes into a new feature of the result
	 * type. The copy is kept only if its tempid, parsed as an integer, is in feasibleIds.
	 * Assignment rows are looked up by the tempid text as written. Attribute and IO errors are
	 * logged and give null.
	 */
	private static FeatureCollection generateFeatureCollection(
			FeatureType type, Map<String, int[]> assignments, FeatureDataset data, List<Integer> feasibleIds) {
		try {
			FeatureCollection collection = FeatureCollections.newCollection();
			FeatureCollection featureCollection = data.getFeatures();
			FeatureIterator featureIterator = featureCollection.features();
			try {
			while(featureIterator.hasNext()) {
				Feature newFeature = DataUtilities.template(type);
				Feature existingFeature = featureIterator.next();
				addExistingAttributes(newFeature, existingFeature);
				String tempid = existingFeature.getAttribute("tempid").toString(); //$NON-NLS-1$
				int intId = Integer.parseInt(tempid);
				if(feasibleIds.contains(intId)) {
					addAssignments(newFeature, assignments.get(tempid));
					collection.add(newFeature);	
				}
			}
			} finally {
				// Closes the iterator even when copying fails.
				featureCollection.close(featureIterator);
			}
			return collection;
		} catch (IllegalAttributeException e) {
			logger.error("Illegal attribute generating feature collection for temp housing", e);
		} catch (IOException e) {
			logger.error("IO Exception generating feature collection for temp housing", e);
		}
		return null;
	}

	/**
	 * Stores the sum of the row, so {3, 0, 5} gives 8; without a row for this tempid the field
	 * keeps the template's value.
	 */
	private static void addAssignments(Feature newFeature,
			int[] assignments) {
		if (assignments == null) {
			return;
		}
		try {
			int total = 0;
			for (int i = 0; i < assignments.length; i++) {
				total = total + assignments[i];
			}
			newFeature.setAttribute(NUM_ASSIGNED_FIELD, total);
		} catch (IllegalAttributeException e) {
			logger.error("Could not write attributes to feature", e);
		}
	}

	/**
	 * Copies every attribute of the new type by local name from the source feature; it runs before
	 * addAssignments so the total set there is not overwritten.
	 */
	private static void addExistingAttributes(Feature newFeature, Feature existingFeature) throws IllegalAttributeException {
		for(AttributeType attributeType : newFeature.getFeatureType().getAttributeTypes()) {
			String name = attributeType.getLocalName();
			newFeature.setAttribute(name, existingFeature.getAttribute(name));
		}
	}	
	
	/**
	 * Wraps the collection in an in-memory data store and reads it back under FEATURE_TYPE_NAME,
	 * the name generateFeatureType gives the type. The result carries the source dataset's
	 * geometry type, type id and metadata; a null collection or an IOException gives null.
	 */
	private static FeatureDataset createFeatureDataset(FeatureCollection collection, FeatureDataset origFeatureDataset) {
		if(collection != null) {
			try {
				CollectionDataStore datastore = new CollectionDataStore(collection);
				FeatureSource featureSource = datastore.getFeatureSource(FEATURE_TYPE_NAME);
				FeatureDataset dataset = new FeatureDataset();
				dataset.setFeatureSource(featureSource);
				dataset.setFeatureGeometryType(origFeatureDataset.getFeatureGeometryType());
				dataset.setFriendlyName("temp housing results");
				dataset.setTypeId(origFeatureDataset.getTypeId());
				dataset.applyMetadata(origFeatureDataset.getMetadata());
				dataset.setStyle(StyleProvider.createStyle(dataset));
				return dataset;
			} catch (IOException e) {
				logger.error("IO Exception creating dataset", e);
			}
		}
		return null;
	}

	/**
	 * Generate feature type for assigned family points, and
	 * if there are any existing fields from the FeatureType, 
	 * use them as well
	 */
	private static FeatureType generateFeatureType(FeatureDataset dataset, int numZones) {
		List<AttributeType> types = DatasetUtils.getFieldsFromDataset(dataset, true, true);
		// The third argument makes the field nillable, so features without an assignment row can
		// still be built.
		AttributeType assigned = AttributeTypeFactory.newAttributeType(NUM_ASSIGNED_FIELD, Integer.class, true);
		types.add(assigned);
		try {
			return DatasetUtils.createFeatureTypeFromList(types, FEATURE_TYPE_NAME);
		} catch (SchemaException e) {
			logger.error("could not create feature type", e);
		}
		return null;
	}
}
