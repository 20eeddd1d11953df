/*
 * Computes damage probabilities for water tanks at each inventory point and builds a new feature
 * dataset from the results. Before execute runs, setters supply the inventory, fragilities,
 * mapping, hazard raster, fragility type and an optional result name. execute runs
 * computeWaterTankDamage and turns any failure into a null result. For each feature, the code
 * samples the hazard raster at the feature's point and picks a fragility set by matching the
 * feature's properties against the mapping filters. The curves then give four limit-state values,
 * which become five damage-state shares. Both groups are appended after the feature's own
 * attributes, and getResults exposes the finished dataset.
 */
package ncsa.maeviz.lifeline.tasks;

import com.vividsolutions.jts.geom.Point;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.Task;
import ncsa.gis.util.MatchUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.maeviz.types.FragilitySet;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.data.DataStore;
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
import org.geotools.geometry.DirectPosition2D;
import org.opengis.coverage.PointOutsideCoverageException;

public class ComputeWaterTankDamage implements Task {

	private final Logger logger = Logger.getLogger(getClass());

	final static public String EXPECT_VAL = "ExpectVal";

	/**
	 * Names of the five damage-state columns; the schema adds them in the order None, Slight-Mod,
	 * Mod-Extens, Ext-Comple, Complete, after the limit-state columns.
	 */
	final static public String COMPLETE = "Complete";
	final static public String EXT_COMPLETE = "Ext-Comple";
	final static public String MOD_EXTENSIVE = "Mod-Extens";
	final static public String SLIGHT_MOD = "Slight-Mod";
	final static public String NONE = "None";
	/**
	 * Names of the four limit-state columns, which the schema adds first, from slight to complete.
	 */
	final static public String LS_COMPLETE = "LS-Complet";
	final static public String LS_EXTENSIVE = "LS-Extensi";
	final static public String LS_MODERATE = "LS-Moderat";
	final static public String LS_SLIGHT = "LS-Slight";

	final static public String KEY_INVENTORY = "inventory";

	final static public String KEY_FRAGILITIES = "fragilities";

	final static public String KEY_FRAGILITY_MAP = "fragilityMap";

	final static public String KEY_HAZARD = "hazard";

	final static public String KEY_FRAG_TYPE = "fragType";

	/**
	 * Inventory attribute read as the numerator of the HD ratio; diameter is the denominator, and
	 * the ratio is stored under HD in the properties map that the mapping filters match against.
	 */
	final static public String ATTRIB_HEIGHT = "height";

	final static public String ATTRIB_DIAMETER = "diameter";

	final static public String ATTRIB_HD = "HD";

	/**
	 * Properties key that holds fragilityType, so that mapping filters can also select on the
	 * chosen fragility type.
	 */
	final static public String FRAG_TYPE = "Type";

	// The name of the result dataset to be created
	final static public String KEY_RESULT_NAME = "resultName";

	private FeatureDataset inventory;

	private FragilityDataset fragilities;

	private MappingDataset mapping;

	private RasterDataset hazard;

	private String resultName;

	/**
	 * Copied into every feature's properties under Type before matching; it is never read from the
	 * inventory.
	 */
	private String fragilityType;

	/**
	 * Assigned only at the end of a successful run; execute sets it back to null when any
	 * exception escapes.
	 */
	private FeatureDataset result;

	/**
	 * Any exception is logged as an error, and after a failure result is null.
	 */
	public void execute(IProgressMonitor monitor) {
		try {
			computeWaterTankDamage(monitor);
		} catch (Exception e) {
			result = null;
			logger.error("ComputeWaterTankDamage failed", e);
		}
	}

	/**
	 * Any exception thrown here propagates, for example from a null or non-numeric height or
	 * diameter, or from a first attribute that is not a Point; execute catches it.
	 */
	public void computeWaterTankDamage(IProgressMonitor monitor)
			throws Exception {

		logger.debug("Computing Water Tank Damage");

		FeatureSource featureSource = inventory.getFeatureSource();
		FeatureCollection featureCollection = featureSource.getFeatures();

		// The total is the feature count, and every feature, including ones skipped for lacking a
		// fragility set, reports one unit of work.
		monitor
				.beginTask(
						Messages.getString("ComputeWaterTankDamage.computing"), featureCollection.size()); //$NON-NLS-1$

		// Create the output schema
		FeatureType fcType = featureCollection.getSchema();

		// The input attribute types are copied first, so every input column keeps its position and
		// the nine new Double columns follow them.
		List fcAttributes = new LinkedList();
		for (AttributeType t : fcType.getAttributeTypes()) {
			fcAttributes.add(t);
		}

		AttributeType ls_slight = AttributeTypeFactory.newAttributeType(
				LS_SLIGHT, Double.class);
		AttributeType ls_moderat = AttributeTypeFactory.newAttributeType(
				LS_MODERATE, Double.class);
		AttributeType ls_extens = AttributeTypeFactory.newAttributeType(
				LS_EXTENSIVE, Double.class);
		AttributeType ls_complet = AttributeTypeFactory.newAttributeType(
				LS_COMPLETE, Double.class);
		AttributeType ds_none = AttributeTypeFactory.newAttributeType(NONE,
				Double.class);
		AttributeType ds_slight = AttributeTypeFactory.newAttributeType(
				SLIGHT_MOD, Double.class);
		AttributeType ds_moderate = AttributeTypeFactory.newAttributeType(
				MOD_EXTENSIVE, Double.class);
		AttributeType ds_extensive = AttributeTypeFactory.newAttributeType(
				EXT_COMPLETE, Double.class);
		AttributeType ds_complete = AttributeTypeFactory.newAttributeType(
				COMPLETE, Double.class);

		// This order must match the order in which values are appended per feature: the four limit
		// states, then the five damage states.
		fcAttributes.add(ls_slight);
		fcAttributes.add(ls_moderat);
		fcAttributes.add(ls_extens);
		fcAttributes.add(ls_complet);
		fcAttributes.add(ds_none);
		fcAttributes.add(ds_slight);
		fcAttributes.add(ds_moderate);
		fcAttributes.add(ds_extensive);
		fcAttributes.add(ds_complete);

		// The type name given here must equal the name passed to getFeatureSource after the loop;
		// otherwise the data store cannot find the collection's features.
		DefaultFeatureType newFeatureType = (DefaultFeatureType) FeatureTypeBuilder
				.newFeatureType((AttributeType[]) fcAttributes
						.toArray(new AttributeType[fcAttributes.size()]),
						"BuildingDmg"); //$NON-NLS-1$

		FeatureIterator featureIterator = featureCollection.features();
		FeatureCollection newCollection = FeatureCollections.newCollection();

		GridCoverage2D gridCoverage = hazard
				.getGridCoverage();
		// Units and hazard type are read once and used to convert the hazard value of every
		// feature.
		String hazard_units = hazard.getAttrib("units"); //$NON-NLS-1$
		String hazard_type = hazard.getAttrib("hazard"); //$NON-NLS-1$

		logger.debug("Hazard Type: " + hazard_type); //$NON-NLS-1$
		logger.debug("Units: " + hazard_units); //$NON-NLS-1$

		try {
			while (featureIterator.hasNext()) {
				Feature feature = featureIterator.next();

				// The first attribute is cast to a Point, so the inventory's geometry must be its
				// first column and must hold points.
				Point point = (Point) feature.getAttribute(0);

				// Find the proper raster point for this geometry

				double hazardValue = findRasterPoint(point.getX(), point.getY(),
						gridCoverage);

				Map properties = MatchUtils.createPropertiesMap(feature);

				// For example, height 30 and diameter 20 store HD = 1.5.
				properties.put(ATTRIB_HD, dbl(properties.get(ATTRIB_HEIGHT))
						/ dbl(properties.get(ATTRIB_DIAMETER)));
				properties.put(FRAG_TYPE, fragilityType);

				String fragMapKey = MatchUtils.findMatchedKey(properties,
						mapping.getFilterMap());

				// The key chosen by the mapping filters selects the set; a key that the fragility
				// dataset lacks gives a null set.
				FragilitySet fset = fragilities.getFragilitySet(fragMapKey);

				logger.debug("For feature with guid: " //$NON-NLS-1$
						+ feature.getAttribute(feature.getFeatureType().find(
								"guid"))); //$NON-NLS-1$

				logger.debug("Key = " + fragMapKey); //$NON-NLS-1$

				// A feature without a fragility set is counted as done but never added to the
				// output, so the result can hold fewer features than the inventory.
				if (fset == null) {
					monitor.worked(1);
					continue;
				}

				String demandType = fset
						.getPropertyValue("DemandType"); //$NON-NLS-1$
				String demandUnits = fset
						.getPropertyValue("DemandUnits"); //$NON-NLS-1$

				// Sa includes a period, use just Sa
				if (demandType.endsWith("Sa")) { //$NON-NLS-1$
					demandType = "Sa"; //$NON-NLS-1$
				}

				double periodVal = 0.5; // Hard coded period
				// Converts the raw raster value from the hazard's units and type into the demand
				// type and units the fragility set expects, using the fixed 0.5 period.
				double demandVal = HazardUtil.convertHazard(hazardValue,
						hazard_units, periodVal, hazard_type, demandUnits,
						demandType);

				// Find the simulation probability
				double[] simDmg = { 0.0, 0.0, 0.0, 0.0 };
				// Defaults put the whole share in the no-damage state; when demandVal is 0 these
				// defaults and an all-zero simDmg are written unchanged.
				double[] deterministicDmg = { 1.0, 0.0, 0.0, 0.0, 0.0 };

				if (demandVal != 0) {
					// Curves are evaluated in list order, so curve i fills limit-state slot i.
					LinkedList fragCurves = (LinkedList) fset.getFragilities();
					for (int i = 0; i < fragCurves.size(); i++) {
						FragilityCurve fc = (FragilityCurve) fragCurves.get(i);
						simDmg[i] = fc.getValueAtPoint(demandVal);
					}

					// Calculate deterministic LS
					for (int i = 0; i < simDmg.length; i++) {
						// Each damage-state share is the difference between adjacent exceedance
						// values; simDmg {0.8, 0.5, 0.2, 0.05} gives {0.2, 0.3, 0.3, 0.15} so far,
						// and the last slot below adds 0.05, so the five shares sum to 1.
						if (i == 0) {
							deterministicDmg[i] = 1.0 - simDmg[i];
						} else {
							deterministicDmg[i] = simDmg[i - 1] - simDmg[i];
						}
					}
					// The share of the highest damage state is simply the exceedance of the last
					// limit state.
					deterministicDmg[simDmg.length] = simDmg[simDmg.length - 1];
				}

				// Original values come first, in schema order, to line up with the copied
				// attribute types.
				Object[] attribs = feature.getAttributes(null);
				List newAttributes = new LinkedList();
				for (Object a : attribs) {
					newAttributes.add(a);
				}

				for (double val : simDmg) {
					if (val < 0.0d) {
						logger.debug("value less than 0");
					}
					newAttributes.add(Double.valueOf(val));
				}

				// A negative share is only logged and is still stored unchanged.
				for (double val : deterministicDmg) {
					if (val < 0.0d) {
						logger.debug("value less than 0");
					}
					newAttributes.add(Double.valueOf(val));
				}

				Feature newFeature = newFeatureType.create(newAttributes
						.toArray());

				newCollection.add(newFeature);
				monitor.worked(1);
			}
		} finally {
			// Runs even when a feature throws, so the iterator is always closed and the monitor
			// always finished.
			featureCollection.close(featureIterator);
			monitor.done();
		}

		// Wraps the in-memory collection in a data store only to obtain a FeatureSource for the
		// result dataset.
		DataStore ds = new CollectionDataStore(newCollection);
		FeatureSource fs = ds.getFeatureSource("BuildingDmg"); //$NON-NLS-1$

		// Assemble output dataset
		result = new FeatureDataset();
		result.setFeatureSource(fs);
		result.setFeatureGeometryType(inventory.getFeatureGeometryType());

		// Without a result name, the localized default name is used.
		result
				.setFriendlyName(resultName != null ? resultName
						: Messages
								.getString("ComputeWaterTankDamage.defaultResultName")); //$NON-NLS-1$

		result
				.setTypeId("ncsa.maeviz.lifeline.schemas.lifelineWaterTankInventoryDamage.v1.0"); //$NON-NLS-1$

		// result inherits the metadata values of input inventory
		result.applyMetadata(inventory.getMetadata());
		result.setStyle(StyleProvider.createStyle(result));

	}

	/**
	 * Returns the coverage's first value at the given longitude and latitude; a point outside the
	 * coverage gives 0.0 instead of an exception.
	 */
	private double findRasterPoint(double longitude, double latitude,
			GridCoverage2D gcov) {
		double[] hazardArr = null;
		Point2D.Double ptD = new Point2D.Double();
		ptD.x = longitude;
		ptD.y = latitude;

		DirectPosition2D posP = new DirectPosition2D(longitude, latitude);

		double[] hazardVal;
		try {
			hazardVal = gcov.evaluate(posP, hazardArr);
		} catch (PointOutsideCoverageException pe) {
			hazardVal = new double[1];
			hazardVal[0] = 0.0;
		}
		return hazardVal[0];
	}

	public void setHazard(RasterDataset hazard) {
		this.hazard = hazard;
	}

	public RasterDataset getHazard() {
		return hazard;
	}

	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	public FragilityDataset getFragilities() {
		return fragilities;
	}

	public void setMapping(MappingDataset fragilityMap) {
		this.mapping = fragilityMap;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public FeatureDataset getInventory() {
		return inventory;
	}

	public void setInventory(FeatureDataset inventory) {
		this.inventory = inventory;
	}

	/**
	 * The map holds null under "WaterTankDamage" unless the last run succeeded.
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> newMap = new HashMap<String, Dataset>();
		newMap.put("WaterTankDamage", result);
		return newMap;
	}

	/**
	 * A null argument throws NullPointerException and non-numeric text throws
	 * NumberFormatException.
	 */
	public double dbl(Object o) {
		return Double.parseDouble(o.toString());
	}

	public void setFragilityType(String fragilityType) {
		this.fragilityType = fragilityType;
	}

}
