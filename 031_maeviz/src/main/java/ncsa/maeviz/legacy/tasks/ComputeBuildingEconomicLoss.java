package ncsa.maeviz.legacy.tasks;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Task;
import ncsa.maeviz.util.OccUtil;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;

public class ComputeBuildingEconomicLoss implements Task {
	public static final String TOT_LOSS_DEV = "TotLossDev";
	public static final String TOTAL_LOSS = "TotLoss";
	private final Logger logger = Logger
			.getLogger(getClass());
	public static final String KEY_RESULTNAME = "resultName";
	public static final String KEY_BUILDINGDAMAGE = "buildingdamage";
	public static final String KEY_BUILDINGNSDAMAGE = "buildingnsdamage";
	public static final String KEY_BUILDINGOCCMULTI = "buildingoccmulti";
	public static final String KEY_OCCMAPPING = "occ-mapping";

	// mean damage field names (index 0 read from buildingDamage,
	// 1-3 read from buildingNSDamage)
	private String[] fields_u_d = { "MeanDamage", "MeanDmg_as", "MeanDmg_ds",
			"MeanDmg_c" };

	// damage deviation field names, indexed like fields_u_d
	private String[] fields_u_d_dev = { "MDamageDev", "MDmgDev_as",
			"MDmgDev_ds", "MDmgDev_c" };

	private String resultName;
	private FeatureDataset buildingDamage;
	private FeatureDataset buildingNSDamage;
	private TableDataset bldgOccMultiplier;
	private MappingDataset mapping;
	private FeatureDataset result;

	
	@Override
	public void execute(IProgressMonitor monitor) {
		result = null;
		try {
			computeBuildingEconomicLoss(monitor);
		} catch (Exception e) {
			// A failure is logged and passed on to the caller. result was cleared above, so
			// getResults never returns a result from an earlier run.
			result = null;
			logger.error("ComputeBuildingEconomic Loss failed", e);
			throw new RuntimeException(e);
		}

	}

	// Calculate building economic damages for each building
	//
	// Result DataType "buildingEconomicLoss" contains following fields:
	// all fields of buildingDamage (copied)
	// StrLoss, StrLossDev
	// AccLoss, AccLossDev (only with buildingNSDamage)
	// DriLoss, DriLossDev (only with buildingNSDamage)
	// ConLoss, ConLossDev (only with buildingNSDamage)
	// TotLoss, TotLossDev
	public void computeBuildingEconomicLoss(IProgressMonitor monitor)
			throws Exception {
		logger.debug("Start Economic Loss Loss Calculation");
		logger.debug(buildingDamage == null);
		logger.debug(buildingNSDamage == null);
		logger.debug(bldgOccMultiplier == null);

		FeatureCollection buildingDamageFc = buildingDamage.getFeatureSource()
				.getFeatures();
		FeatureCollection buildingNSDamageFc = null;
		if (buildingNSDamage != null) {
			buildingNSDamageFc = buildingNSDamage.getFeatureSource()
					.getFeatures();
		}
		// Set up schema for result FeatureCollection
		FeatureType original = buildingDamageFc.getSchema();
		List types = new LinkedList();
		int idIndex, index = 0;
		for (AttributeType attr : original.getAttributeTypes()) {
			if (attr.getName().equals("FeatureId"))
				idIndex = index;
			types.add(attr);
			index++;
		}
		types.add(AttributeTypeFactory.newAttributeType("StrLoss", Double.class));
		types.add(AttributeTypeFactory.newAttributeType("StrLossDev",
				Double.class));
		if (buildingNSDamageFc != null) {
			types.add(AttributeTypeFactory.newAttributeType("AccLoss",
					Double.class));
			types.add(AttributeTypeFactory.newAttributeType("AccLossDev",
					Double.class));
			types.add(AttributeTypeFactory.newAttributeType("DriLoss",
					Double.class));
			types.add(AttributeTypeFactory.newAttributeType("DriLossDev",
					Double.class));
			types.add(AttributeTypeFactory.newAttributeType("ConLoss",
					Double.class));
			types.add(AttributeTypeFactory.newAttributeType("ConLossDev",
					Double.class));
		}
		types.add(AttributeTypeFactory.newAttributeType(TOTAL_LOSS,
				Double.class));
		types.add(AttributeTypeFactory.newAttributeType(TOT_LOSS_DEV,
				Double.class));
		DefaultFeatureType featureType = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType((AttributeType[]) types
				.toArray(new AttributeType[types.size()]),
				"BuildingEconomicLoss");
		// Set up a results feature collection
		FeatureCollection resultFc = FeatureCollections.newCollection();
		// Original Feature
		FeatureIterator bFeatures = buildingDamageFc.features();
		// Non-Structural Feature
		FeatureIterator nsFeatures = null;
		if (buildingNSDamageFc != null) {
			nsFeatures = buildingNSDamageFc.features();
		}

		// One unit of work is counted per building in buildingDamage.
		monitor.beginTask(
				Messages
						.getString("ComputeBuildingEconomicLoss.taskLabel"), buildingDamageFc.size()); //$NON-NLS-1$
		// loop through each original buildings
		try {

			while (bFeatures.hasNext()) {
				Feature f1 = bFeatures.next();
				Feature f2 = null;
				if (nsFeatures != null) {
					// Buildings are paired by position, not by id, so the non-structural
					// collection must list the same buildings in the same order and have at least
					// as many features as buildingDamage.
					f2 = nsFeatures.next();
				}
				String occType;
				String resGenType = "RES1";
				// Ver4 inventories carry Occ_Type directly. Every other type needs mapping to be
				// set before execution.
				if (buildingDamage.getTypeId().equalsIgnoreCase(
						"ncsa.maeviz.schemas.buildingDamageVer4.v1.0")) {
					occType = (String) f1.getAttribute("Occ_Type");
				} else {
					// Select the most likely occupancy type
					occType = OccUtil.selectOccupancyType(f1, mapping);
				}
				// Appr_Bldg is read through its string form and parsed
				double bldgValue = Double.parseDouble(f1.getAttribute(
						"Appr_Bldg").toString());
				// structural losses
				double[] sLoss = getLoss(0, f1, occType, bldgValue);
				// Zero-filled arrays make the total equal the structural loss when there is no
				// non-structural dataset.
				double[] acsLoss = new double[sLoss.length];
				double[] drLoss = new double[sLoss.length];
				double[] cLoss = new double[sLoss.length];
				// non-structural losses
				if (f2 != null) {
					acsLoss = getLoss(1, f2, occType, bldgValue);
					drLoss = getLoss(2, f2, occType, bldgValue);
					cLoss = getLoss(3, f2, occType, bldgValue);
				}
				// total losses (mean and deviation)
				double[] totLoss = getTotalLoss(sLoss, acsLoss, drLoss, cLoss);
				// Create economic loss Feature
				Object[] o = f1.getAttributes(null);
				List list = new LinkedList();
				index = 0;
				for (Object object : o) {
					list.add(object);
					index++;
				}
				for (double d : sLoss) {
					list.add(new Double(d));
				}
				// The values must be appended in the same order as the attributes added to the
				// schema above, or featureType.create puts them in the wrong columns.
				if (f2 != null) {
					for (double d : acsLoss) {
						list.add(new Double(d));
					}
					for (double d : drLoss) {
						list.add(new Double(d));
					}
					for (double d : cLoss) {
						list.add(new Double(d));
					}
				}

				for (double d : totLoss) {
					list.add(new Double(d));
				}
				resultFc.add(featureType.create(list.toArray()));
				// Progressbar update
				monitor.worked(1);
			}
		} finally {
			// Both iterators are closed even when a building fails part way.
			buildingDamageFc.close(bFeatures);
			if (buildingNSDamageFc != null) {
				buildingNSDamageFc.close(nsFeatures);
			}
		}
		FeatureSource finalResult = new CollectionDataStore(resultFc)
				.getFeatureSource("BuildingEconomicLoss");
		// Set up the dataset so it displays nice and looks nice.
		result = new FeatureDataset();
		result.setFeatureSource(finalResult);
		result.setFeatureGeometryType(buildingDamage.getFeatureGeometryType());
		result.setFriendlyName((resultName != null) ? resultName : Messages
				.getString("ComputeBuildingEconomicLoss.defaultResultName"));
		if (buildingDamage.getTypeId().equalsIgnoreCase(
				"ncsa.maeviz.schemas.maeBuildingDamage.v1.0")) {
			result
					.setTypeId("ncsa.maeviz.schemas.buildingEconomicLoss.v1.0");
		} else if (buildingDamage.getTypeId().equalsIgnoreCase(
				"ncsa.maeviz.schemas.buildingDamageVer4.v1.0")) {
			logger.debug("ver 4 of the inventory");
			result
					.setTypeId("ncsa.maeviz.schemas.buildingEconomicLossVer4.v1.0");
		} else {
			logger.debug("Unknown datatype: "
					+ buildingDamage.getTypeId());
		}
		result.applyMetadata(buildingDamage.getMetadata());
		result.setStyle(StyleProvider.createStyle(result));
	}

	// Calculate the loss of a single type of damage (structural,
	// acceleration, drift, and consequential losses)
	// Input: occType, appBldg and the mean damage and deviation fields of f
	// Output: loss mean and loss deviation
	public double[] getLoss(int lossIndex, Feature f, String occType,
			double appBldg) {
		double[] calcLoss = new double[2];
		double mult = getMultiplier(occType, lossIndex);
		// convert % multiplier to 0-1 scale
		mult = (mult / 100.0);
		// The unboxing cast requires a Double value. A missing attribute throws instead of
		// counting as zero.
		double calc_u_d = (Double) (f
				.getAttribute(fields_u_d[lossIndex]));

		double calc_u_d_dev =  (Double) (f
				.getAttribute(fields_u_d_dev[lossIndex]));
		calcLoss[0] = (mult * calc_u_d * appBldg);
		calcLoss[1] = (mult * calc_u_d_dev * appBldg);
		return calcLoss;
	}

	// add up total losses for a single building (sLoss+acLoss+drLoss+cLoss)
	// returns total loss mean and deviation
	public double[] getTotalLoss(double[] sLoss, double[] acLoss,
			double[] drLoss, double[] cLoss) {
		double[] totLoss = new double[2];
		totLoss[0] = totLoss[1] = 0.0;

		// calculate total loss mean
		totLoss[0] += sLoss[0] + acLoss[0] + drLoss[0] + cLoss[0];
		// calculate total loss deviantion
		totLoss[1] += sLoss[1] + acLoss[1] + drLoss[1] + cLoss[1];
		return totLoss;
	}

	// Get multiplier value from bldgOccMultiplier
	public double getMultiplier(String occType, int index) {
		double result = 0.0;
		DefaultTableModel dtm = bldgOccMultiplier.getTableModel();
		// The first row whose column 0 matches occType, ignoring case, wins. If no row matches, or
		// occType is null, the multiplier stays 0.0 and that loss comes out as 0. Cells are cast
		// to String, so the table must hold text.
		for (int i = 0; i < dtm.getRowCount(); i++) {
			if (((String) dtm.getValueAt(i, 0)).equalsIgnoreCase(occType)) {
				// Column index + 1 follows the lossIndex order (0 structural, 1 acceleration, 2
				// drift, 3 consequential).
				result = Double.parseDouble((String) dtm.getValueAt(i,
						index + 1));
				break;
			}
		}
		return result;
	}

	public void setBuildingDamage(FeatureDataset buildingDamageDataset) {
		this.buildingDamage = buildingDamageDataset;
	}

	public FeatureDataset getBuildingDamage() {
		return buildingDamage;
	}

	public void setBuildingNSDamage(FeatureDataset buildingNSDamageDataset) {
		this.buildingNSDamage = buildingNSDamageDataset;
	}

	public FeatureDataset getBuildingNSDamage() {
		return buildingNSDamage;
	}

	// set occupancy multiplier table
	// column 0: occupancy type, columns 1-4: multipliers in percent
	// (structural, acceleration, drift, consequential)
	public void setBuildingOccupancyMultipliers(
			TableDataset bldgOccMultiplierTable) {
		this.bldgOccMultiplier = bldgOccMultiplierTable;
	}

	public TableDataset getBuildingOccupancyMultipliers() {
		return bldgOccMultiplier;
	}

	public void setMapping(MappingDataset mapping) {
		this.mapping = mapping;
	}

	public void setResultName(String name) {
		this.resultName = name;

	}

	public Map<String, Dataset> getResults() {
		Map<String, Dataset> datasets = new HashMap<String, Dataset>();
		// Callers look the result up under this key.
		datasets.put("BuildingEconomicLoss", result);
		return datasets;
	}
}
