/*
 * Computes, for each bridge in a feature dataset, damage-state probabilities under a hazard raster
 * and the cost of moving it from its non-retrofit fragility to the retrofit fragility named by a
 * per-bridge key map. Callers hand in all inputs through the setters, call execute, then read the
 * two outputs from getResults. For each bridge, execute picks two fragility sets, samples and
 * converts the hazard, and evaluates the curves into exceedance and discrete-state probabilities.
 * The mean damage and expected-damage label come from a damage ratio table, and the retrofit cost
 * comes from a matching cost feature. Per-bridge results collect into an in-memory feature
 * collection and a string table, which become the two result datasets.
 */
package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.StandardCurveFragility;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.FactoryConfigurationError;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.opengis.coverage.PointOutsideCoverageException;

/**
 * A Task whose outputs exist only after execute has run; calling getResults first yields a map
 * whose two values are null.
 */
public class BridgeRetrofitTask implements Task {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Keys of the map returned by getResults.
	 */
	public static final String RESULT_BRIDGE_RETROFIT_COST = "bridgeRetrofitCostData";
	public static final String RESULT_BRIDGE_DAMAGE = "bridgeDamage";

	/**
	 * Names of the result columns that execute appends; attributeColumnExists matches exactly
	 * these twelve so an input that already carries them has its old copies dropped.
	 */
	public static final String EXPECT_VAL = "ExpectVal";
	public static final String MEAN_DAMAGE = "MeanDamage";
	public static final String COMPLETE = "Complete";
	public static final String EXT_COMPLETE = "Ext-Comple";
	public static final String MOD_EXTENSIVE = "Mod-Extens";
	public static final String SLIGHT_MOD = "Slight-Mod";
	public static final String NONE = "None";
	public static final String LS_COMPLETE = "LS-Complet";
	public static final String LS_EXTENSIVE = "LS-Extensi";
	public static final String LS_MODERATE = "LS-Moderat";
	public static final String LS_SLIGHT = "LS-Slight";
	public static final String EXPECT_VLBL = "ExpectVLbl";

	public static final String KEY_RESULT_NAME = "resultName";
	public static final String KEY_BRIDGES = "bridges";
	public static final String KEY_FRAGILITIES = "fragilities";
	public static final String KEY_HAZARD = "hazard";
	public static final String KEY_BRIDGEDAMAGERATIO = "damageratio";
	public static final String KEY_USELIQ = "UseLiquefaction";
	public static final String KEY_FRAGILITY_MAPPING = "fragility-mapping";
	public static final String KEY_BRIDGECOSTESTIMATE = "bridgecostestimate";
	public static final String KEY_BRIDGEFRAGILITYKEYMAP = "bridgefragilitykeymap";

	// Parameters
	private String resultName;
	/**
	 * Its type id decides where a bridge's ID is read from and whether a FeatureId column is added
	 * to the result schema.
	 */
	private FeatureDataset bridgeDataset;
	/**
	 * May be null, in which case every retrofit cost is 0.0.
	 */
	private FeatureDataset bridgeCostDataset;
	private RasterDataset hazardDataset;
	private FragilityDataset fragilityDataset;
	/**
	 * Read by fixed cell positions: column 2 holds damage ratios, columns 3 and 4 hold range
	 * bounds, and column 0 holds the label text; cells must be numeric strings where parsed.
	 */
	private TableDataset damageRatios;
	private MappingDataset bridgeFragilityMap;
	/**
	 * Maps a bridge ID to the fragility key of its retrofit; must be set before execute, because
	 * getFragilityKey calls get on it.
	 */
	private Map<String, String> fragKeyBridgeIDMap;
	/**
	 * Only the value 1 turns on the liquefaction adjustment of the fragility curves; it starts at
	 * 0.
	 */
	private int useLIQ = 0;

	// Results
	private FeatureDataset bridgeResults;
	/**
	 * Filled by execute with one row per bridge: ID, class, non-retrofit code, retrofit code and
	 * cost.
	 */
	private TableDataset bridgeRetrofitCost;

	/**
	 * Runs the analysis over every bridge feature in iteration order, reporting one unit of
	 * progress per bridge, then replaces both result datasets.
	 */
	public void execute(IProgressMonitor monitor) throws TaskException {

		logger.debug("Executing Bridge Retrofit Analysis");
		logger.debug("Retrofit: " + fragKeyBridgeIDMap);

		FeatureCollection bridgeFeatures = null;

		try {
			// A read failure here is logged and rethrown unchecked, so no partial results are
			// produced.
			bridgeFeatures = bridgeDataset.getFeatureSource().getFeatures();
		} catch (IOException e) {
			logger.error(Messages.getString("BridgeRetrofitTask.ErrorMessage0"), e);
			throw new IllegalStateException(Messages.getString("BridgeRetrofitTask.ErrorMessage0"), e);
		}

		// The total work is the feature count, matching the single monitor.worked(1) per loop
		// pass.
		monitor.beginTask(Messages.getString("BridgeRetrofitTask.BeginAnalysis"), bridgeFeatures.size());

		FeatureType bridgeFtype = bridgeFeatures.getSchema();

		List<AttributeType> newAtypes = new LinkedList<AttributeType>();

		// Damage columns already present (when a damage result is analysed again) are skipped here
		// and re-added at the end, so the schema never holds them twice.
		for (AttributeType atype : bridgeFtype.getAttributeTypes()) {
			if (!attributeColumnExists(atype.getName())) {
				newAtypes.add(atype);
			}
		}

		// Appends the new columns after the kept input columns; getResultFeature appends values in
		// the same order, so the two must change together.
		createNewAttributeTypes(newAtypes);

		// The same name is used to fetch the feature source back from the in-memory store after
		// the loop.
		String typeName = "BridgeDmg";
		DefaultFeatureType ftype = null;

		try {
			ftype = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(
					newAtypes.toArray(new AttributeType[newAtypes.size()]),
					typeName);

		} catch (FactoryConfigurationError e) {
			logger.error(Messages.getString("BridgeRetrofitTask.ErrorMessage1"), e);
			throw new IllegalStateException(Messages.getString("BridgeRetrofitTask.ErrorMessage1"), e);
		} catch (SchemaException e) {
			logger.error(Messages.getString("BridgeRetrofitTask.ErrorMessage2"), e);
			throw new IllegalStateException(Messages.getString("BridgeRetrofitTask.ErrorMessage2"), e);
		}

		FeatureIterator bridgeFeatureIterator = bridgeFeatures.features();
		FeatureCollection resultFeatureCollection = FeatureCollections.newCollection();

		Vector<Vector<String>> dataVector = new Vector<Vector<String>>();
		Vector<String> colheaders = new Vector<String>();

		// Five headers for the five values added to each row below.
		colheaders.add("Bridge ID");
		colheaders.add("Class");
		colheaders.add("Old Code");
		colheaders.add("New Code");
		colheaders.add("Cost");

		try {
			// Units and hazard type are read once and reused for every bridge's conversion.
			String hazardUnits = this.hazardDataset.getAttrib("units");
			String hazardType = this.hazardDataset.getAttrib("hazard");

			while (bridgeFeatureIterator.hasNext()) {

				// Get the feature
				Feature feature = bridgeFeatureIterator.next();

				// Get the centroid -- Note: we don't know that the first
				// attribute is the centroid
				Point center = (Point) feature.getAttribute(0);

				Object liqObj = null;
				String feature_ID = null;

				// Damage datasets carry the original bridge ID in "FeatureId"
				if (bridgeDataset.getTypeId().equals(
						"ncsa.maeviz.schemas.bridgeDamage.v1.0")) {
					// A damage dataset is keyed by the original inventory ID kept in FeatureId, so
					// the key map and cost lookup still match; an inventory uses the feature's own
					// ID.
					feature_ID = (String)feature.getAttribute
						(feature.getFeatureType().find("FeatureId"));
				} else {
					feature_ID = feature.getID(); // Feature ID of the inventory
				}

				// Bridges absent from the key map fall back to the non-retrofit key.
				String fragilityKey = getFragilityKey(feature_ID);

				// Use FragilityMappingUtils to select fragility from dataset
				FragilitySet aFragilitySet = null;
				String mappedFragilityCode = "";
				try {
					// If selection fails, aFragilitySet stays null and mappedFragilityCode stays
					// empty, so the bridge gets zero damage below.
					aFragilitySet = FragilityMappingUtils.selectFragilitySet(
							this.fragilityDataset, feature,
							this.bridgeFragilityMap, fragilityKey);
					mappedFragilityCode = aFragilitySet.getPropertyValue("Code");
				} catch (FailedComparisonException e) {
					logger.error(Messages.getString("BridgeRetrofitTask.ErrorMessage3") + feature, e);
				} catch (NullPointerException e) {
					logger.error(Messages.getString("BridgeRetrofitTask.ErrorMessage3") + feature, e);
				} catch (FragilityNotFoundException e) {
					e.printStackTrace();
				}

				Feature aMatchingCostFeature = null;

				// Get non-retrofit fragility code
				String nonRetrofitFragilityCode = "";
				try {
					// The baseline set is always chosen with the fixed non-retrofit key; its code
					// is compared with the retrofit code to decide whether any cost applies.
					FragilitySet nonRetrofitSet = FragilityMappingUtils
							.selectFragilitySet(this.fragilityDataset, feature,
									bridgeFragilityMap,
									"Non-Retrofit Fragility ID Code");
					nonRetrofitFragilityCode = nonRetrofitSet
							.getPropertyValue("Code");
				} catch (FailedComparisonException e) {
					logger.error(
							Messages.getString("BridgeRetrofitTask.ErrorMessage4")
									+ feature, e);
				} catch (NullPointerException e) {
					logger.error(
							Messages.getString("BridgeRetrofitTask.ErrorMessage4")
									+ feature, e);
				} catch (FragilityNotFoundException e) {
					e.printStackTrace();
				}

				// Only a bridge with a selected retrofit fragility set is evaluated against the
				// hazard.
				if (aFragilitySet != null) {
					double exceedingHazardValue = 0.0;

					// Get the raster value at this location
					exceedingHazardValue = findRasterPoint(center.getX(),
							center.getY(), this.hazardDataset);

					// Both NaN and points outside the raster (see findRasterPoint) end up as zero
					// hazard.
					if (Double.isNaN(exceedingHazardValue)) {
						exceedingHazardValue = 0.0;
					}

					String demand_type = aFragilitySet
							.getPropertyValue("DemandType");
					// Converts the sampled value from the raster's units and hazard type into the
					// demand units and demand type the fragility set expects.
					double hazardvalue = HazardUtil.convertHazard(
							exceedingHazardValue,
							hazardUnits, 0.0,
							hazardType,
							aFragilitySet.getPropertyValue("DemandUnits"),
							demand_type);

					// Test if the Bridge Feature has a 'LIQ' attribute -- for
					// Liquefaction
					liqObj = feature.getAttribute("LIQ");

					// Curves fill the four slots in list order; fewer than four curves leave
					// trailing zeros, more than four would run past the array.
					LinkedList asList = (LinkedList) aFragilitySet.getFragilities();
					double[] exceedanceProbability = { 0.0, 0.0, 0.0, 0.0 };

					for (int i = 0; i < asList.size(); i++) {
						FragilityCurve fc = (FragilityCurve) asList.get(i);

						// If we are told to use liquefaction (but there is no
						// 'LIQ' attribute in shapefile -- this will not do
						// anything)
						if (useLIQ == 1 && liqObj != null) {
							// A new curve is built each time, so the shared fragility set is not
							// altered.
							fc = adjustFragilityForLiquefaction(fc, liqObj);
						}

						double valueAtPoint = fc.getValueAtPoint(hazardvalue);
						exceedanceProbability[i] = valueAtPoint;
					}

					// Now compute the CDF Values
					double[] cdfValues = { 1, 0, 0, 0, 0 };

					// Differences of successive exceedances give state probabilities; e.g.
					// exceedances {0.8, 0.5, 0.2, 0.05} give {0.2, 0.3, 0.3, 0.15} and the last
					// slot gets 0.05, summing to 1.
					for (int i = 0; i < exceedanceProbability.length; i++) {
						if (i == 0) {
							cdfValues[i] = 1 - exceedanceProbability[i];
						}
						else {
							cdfValues[i] = exceedanceProbability[i - 1]
									- exceedanceProbability[i];
						}
					}

					/*
					 * This is the probability of complete damage.
					 */
					cdfValues[exceedanceProbability.length] = exceedanceProbability[exceedanceProbability.length - 1];

					// Save features
					resultFeatureCollection.add(getResultFeature(feature, ftype,
							exceedanceProbability, cdfValues, getMeanDamage(cdfValues, 1, feature),
							hazardvalue));
				} else {
					// No fragility found - add zero damage
					double[] exceedanceValues = { 0.0, 0.0, 0.0, 0.0 };
					// With no fragility set the bridge is fully in the no-damage state and its
					// hazard value is stored as 0.0.
					double[] cdfValues = { 1, 0, 0, 0, 0 };
					resultFeatureCollection.add(getResultFeature(feature, ftype,
							exceedanceValues, cdfValues,
									getMeanDamage(cdfValues, 1, feature), 0.0));
				}

				// Row of the retrofit cost table
				Vector<String> data = new Vector<String>();
				// The row is built even when fragility selection failed, with empty code strings
				// in that case.
				data.add(feature_ID);
				data.add((String) feature.getAttribute("class"));
				data.add(nonRetrofitFragilityCode);
				data.add(mappedFragilityCode);

				// Need to find the retrofit cost (0 if none is found)
				String retrofitCost = "";

				// Cost lookup scans the cost dataset for this bridge; a missing dataset or feature
				// yields 0.0, and the boxed double is stored as text such as "0.0".
				retrofitCost = ((Double) findCostToRetrofit(findMatchingFeature(
						feature_ID, this.bridgeCostDataset),
						nonRetrofitFragilityCode, mappedFragilityCode)).toString();

				data.add(retrofitCost);
				dataVector.add(data);

				monitor.worked(1);
			}

		} finally {
			// Runs even when a bridge throws, so the iterator is always closed.
			bridgeFeatures.close(bridgeFeatureIterator);
		}

		// Wraps the results in an in-memory store; if the source lookup fails, only a log entry is
		// written and the dataset gets a null source.
		CollectionDataStore memStore = new CollectionDataStore(
				resultFeatureCollection);
		FeatureSource featureSource = null;

		try {
			featureSource = memStore.getFeatureSource(typeName);
		} catch (IOException e) {
			logger.error(Messages.getString("BridgeRetrofitTask.ErrorMessage5")
					+ typeName, e);
		}

		bridgeResults = new FeatureDataset();

		bridgeResults.setFeatureSource(featureSource);
		bridgeResults.setFeatureGeometryType(bridgeDataset
				.getFeatureGeometryType());

		bridgeResults.setFriendlyName((this.resultName != null) ? this.resultName
				: Messages
						.getString("ComputeBridgeDamage.defaultResultName"));

		// The same type id execute checks for damage input, so this result can be fed back as the
		// bridge dataset.
		bridgeResults.setTypeId("ncsa.maeviz.schemas.bridgeDamage.v1.0");
		bridgeResults.setStyle(StyleProvider.createStyle(bridgeResults));

		// Rows and headers become the table behind the retrofit cost dataset.
		DefaultTableModel tableModel = new DefaultTableModel(dataVector,
				colheaders);

		bridgeRetrofitCost = new TableDataset();

		bridgeRetrofitCost
				.setTypeId("ncsa.maeviz.schemas.bridgeRetrofitCostResults.v1.0");
		bridgeRetrofitCost.setTableModel(tableModel);

		bridgeRetrofitCost.setFriendlyName(((this.resultName != null) ? this.resultName
				: Messages.getString("ComputeBridgeDamage.defaultResultName")) + " Retrofit Cost");
	}

	/**
	 * Returns the first feature whose FeatureId equals the given ID, or null when the dataset is
	 * null or nothing matches; each visited feature needs a non-null string FeatureId.
	 */
	private Feature findMatchingFeature(String featureId,
			FeatureDataset featureDataset) {

		// If for some reason we don't have a feature dataset
		if (featureDataset == null) {
			return null;
		}

		// Iterate through all features in the dataset.
		FeatureIterator bridgeFeatureIterator = null;
		FeatureCollection costFeatures = null;
		try {
			costFeatures = featureDataset.getFeatureSource().getFeatures();
			bridgeFeatureIterator = costFeatures.features();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

		boolean foundFeature = false;
		Feature returnFeature = null;
		// Stops at the first match, so later duplicates of an ID are ignored.
		while (bridgeFeatureIterator.hasNext() && foundFeature == false) {

			Feature feature = bridgeFeatureIterator.next();
			String featureID = (String)feature.getAttribute
				(feature.getFeatureType().find("FeatureId"));

			if (featureID.equals(featureId)) {
				foundFeature = true;
				returnFeature = feature;
			}
		}
		// Releases the iterator on both the found and not-found paths.
		costFeatures.close(bridgeFeatureIterator);

		return returnFeature;
	}

	/**
	 * Writes every bridge-ID-to-key pair of the key map to the debug log.
	 */
	public void printFragilityKeyMapping() {
		logger.debug("***********CHECKING FRAGILITY KEY MAP!!!");

		for (String key : fragKeyBridgeIDMap.keySet()) {
			String f = fragKeyBridgeIDMap.get(key);
			logger.debug("Key = " + key + ", Fragility Key = " + f);
		}

		logger.debug("******** DONE CHECKING FRAGILITY KEY MAP");
	}

	/**
	 * Returns zero when there is no cost feature or when the codes match case-insensitively,
	 * meaning no retrofit; otherwise it reads the cost from the column named after the retrofit
	 * code.
	 */
	private double findCostToRetrofit(Feature costFeature,
			String nonRetrofitFragilityCode, String mappedFragilityCode) {

		if (costFeature == null) {
			return 0.0;
		}

		double retrofitCost = 0.0;

		// When both selections failed, both codes are empty strings and this branch gives zero
		// cost.
		if (nonRetrofitFragilityCode.equalsIgnoreCase(mappedFragilityCode)) {
			retrofitCost = 0.0;
		} else {
			// E.g. a retrofit code of "Steel Jacket" looks up column "SJ"; an absent column gives
			// a warning and zero.
			int attColIndex = costFeature.getFeatureType().find(
					findRetrofitCostColumnName(mappedFragilityCode));

			if (attColIndex == -1) {
				// Fragility not found
				logger.warn(Messages.getString("BridgeRetrofitTask.ErrorMessage6")
						+ mappedFragilityCode);
				return 0.0;
			}

			Object obj = costFeature.getAttribute(attColIndex);

			// Parses the attribute's text form; a non-numeric value throws NumberFormatException.
			retrofitCost = Double.parseDouble(obj.toString());
		}

		return retrofitCost;
	}

	/**
	 * Maps five retrofit names, ignoring case, to short column names; any other name is used as
	 * the column name unchanged.
	 */
	private String findRetrofitCostColumnName(String colName) {

		String returnString = colName;

		if (colName.equalsIgnoreCase("Elastomeric Bearing")) {
			returnString = "EB";
		} else if (colName.equalsIgnoreCase("Shear Key")) {
			returnString = "SK";
		} else if (colName.equalsIgnoreCase("Restrainer Cables")) {
			returnString = "RC";
		} else if (colName.equalsIgnoreCase("Seat Extender")) {
			returnString = "SE";
		} else if (colName.equalsIgnoreCase("Steel Jacket")) {
			returnString = "SJ";
		}

		return returnString;
	}

	/**
	 * Appends, in order, four exceedance columns, five state-probability columns, mean damage,
	 * expected label text, label index, an optional FeatureId, and hazval.
	 */
	private void createNewAttributeTypes(List<AttributeType> attTypes) {
		attTypes.add(AttributeTypeFactory.newAttributeType(LS_SLIGHT,
				Double.class));
		attTypes.add(AttributeTypeFactory.newAttributeType(LS_MODERATE,
				Double.class));
		attTypes.add(AttributeTypeFactory.newAttributeType(LS_EXTENSIVE,
				Double.class));
		attTypes.add(AttributeTypeFactory.newAttributeType(LS_COMPLETE,
				Double.class));
		attTypes.add(AttributeTypeFactory
				.newAttributeType(NONE, Double.class));
		attTypes.add(AttributeTypeFactory.newAttributeType(SLIGHT_MOD,
				Double.class));
		attTypes.add(AttributeTypeFactory.newAttributeType(MOD_EXTENSIVE,
				Double.class));
		attTypes.add(AttributeTypeFactory.newAttributeType(EXT_COMPLETE,
				Double.class));
		attTypes.add(AttributeTypeFactory.newAttributeType(COMPLETE,
				Double.class));
		attTypes.add(AttributeTypeFactory.newAttributeType(MEAN_DAMAGE,
				Double.class));
		attTypes.add(AttributeTypeFactory
				.newAttributeType(EXPECT_VAL, String.class));
		attTypes.add(AttributeTypeFactory.newAttributeType(EXPECT_VLBL,
				Integer.class));

		// Inventory datasets get a "FeatureId" column holding the original ID
		if (bridgeDataset.getTypeId().equals("ncsa.maeviz.schemas.bridges.v1.0")) {
			// Only an inventory gets this column; a damage input keeps its existing FeatureId,
			// which attributeColumnExists does not drop.
			attTypes.add(AttributeTypeFactory.newAttributeType("FeatureId",
					String.class));
		}

		// The hazard value always comes last, matching the final value added in getResultFeature.
		attTypes.add(AttributeTypeFactory.newAttributeType("hazval",
				Double.class));
	}

	/**
	 * Builds the result feature positionally: kept input values, then the computed values, in the
	 * exact column order of createNewAttributeTypes.
	 */
	private Feature getResultFeature(Feature originalFeature,
			DefaultFeatureType resultFtype, double[] exceedanceProbability,
			double[] cdfValues, double meanDamage, double hazvalue) {
		Object[] attributes = originalFeature.getAttributes(null);
		List<Object> newAttributes = new LinkedList<Object>();

		// Copy in all attributes of original feature except the damage columns
		for (int i = 0; i < attributes.length; i++) {
			Object attribute = attributes[i];

			// Uses the same filter as the schema step so kept values line up with kept columns.
			if (!attributeColumnExists(originalFeature.getFeatureType()
					.getAttributeType(i).getName())) {
				newAttributes.add(attribute);
			}
		}

		for (double exceedanceValue : exceedanceProbability) {
			// Negative values are only logged; they are still stored.
			if (exceedanceValue < 0.0)
				logger.error("value less than 0");
			newAttributes.add(exceedanceValue);
		}

		for (double cdf : cdfValues) {
			if (cdf < 0.0)
				logger.error("value less than 0");
			newAttributes.add(cdf);
		}

		// The label text and label index are both derived from this same mean value.
		newAttributes.add(meanDamage);
		// Get Expected Damage
		newAttributes.add(getExpectedDamage(meanDamage));
		newAttributes.add(getExpectedDamageLbl(meanDamage));

		// Inventory datasets get their feature ID copied into "FeatureId"
		if (bridgeDataset.getTypeId().equals("ncsa.maeviz.schemas.bridges.v1.0")) {
			// An inventory feature's own ID fills its added FeatureId column.
			newAttributes.add(originalFeature.getID());
		} else if (!bridgeDataset
				.getTypeId()
				.equals("ncsa.maeviz.schemas.bridgeDamage.v1.0")) {
			newAttributes.add("NO Feature ID"); // Neither inventory nor damage
			// dataset
			logger
					.error(Messages.getString("BridgeRetrofitTask.ErrorMessage7"));
		}

		newAttributes.add(hazvalue);

		Feature resultFeature = null;

		try {
			// Values are matched to columns by position; a type or count mismatch becomes an
			// unchecked exception.
			resultFeature = resultFtype.create(newAttributes.toArray());
		} catch (IllegalAttributeException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		return resultFeature;
	}

	/**
	 * Case-sensitive check against the twelve result column names.
	 */
	private boolean attributeColumnExists(String attName) {

		boolean returnBoolean = false;

		if (attName.equals(EXPECT_VAL)) {
			returnBoolean = true;
		} else if (attName.equals(MEAN_DAMAGE)) {
			returnBoolean = true;
		} else if (attName.equals(COMPLETE)) {
			returnBoolean = true;
		} else if (attName.equals(EXT_COMPLETE)) {
			returnBoolean = true;
		} else if (attName.equals(MOD_EXTENSIVE)) {
			returnBoolean = true;
		} else if (attName.equals(SLIGHT_MOD)) {
			returnBoolean = true;
		} else if (attName.equals(NONE)) {
			returnBoolean = true;
		} else if (attName.equals(LS_COMPLETE)) {
			returnBoolean = true;
		} else if (attName.equals(LS_EXTENSIVE)) {
			returnBoolean = true;
		} else if (attName.equals(LS_MODERATE)) {
			returnBoolean = true;
		} else if (attName.equals(LS_SLIGHT)) {
			returnBoolean = true;
		} else if (attName.equals(EXPECT_VLBL)) {
			returnBoolean = true;
		} 

		return returnBoolean;
	}

	/**
	 * Weights state probabilities by damage ratios from rows 1 to 5 of column 2; useComplete is
	 * the index of the first state used, and 1 skips the no-damage state.
	 */
	private double getMeanDamage(double[] cdfValues, int useComplete,
			Feature originalFeature) {
		
		double meanDamage = 0;
		double bridgeSpans = 1;

		try{ 
			// The upper-case SPANS attribute is checked before lower-case spans; without either
			// the bridge counts as one span.
			if (originalFeature.getAttribute("SPANS") != null )
			{
				String spt = (String)originalFeature.getAttribute("SPANS");

				bridgeSpans = Integer.parseInt(spt);
			}
			else if (originalFeature.getAttribute("spans") != null )
			{
				String spt = (String)originalFeature.getAttribute("spans");

				bridgeSpans = Integer.parseInt(spt);
			}
		}
		catch(NumberFormatException e){
			// Non-numeric span count -- assume 1 span
			bridgeSpans = 1;
		}
		
		// Keeps the divisor positive; together with the cap below, spans end up between 1 and 10.
		if (bridgeSpans <= 0)
		{
			bridgeSpans = 1;
		}

		// Cap the span count at 10
		if (bridgeSpans > 10) {
			bridgeSpans = 10;
		}

		// Get the damage ratios from the table
		// ROW 1 -- SET TO LS_SLIGHT DAMAGE RATIO
		double LS_SlightDamageRatio = 
			Double.parseDouble((String) damageRatios.getTableModel().getValueAt(1, 2));

		// ROW 2 -- SET TO LS_MODERATE DAMAGE RATIO
		double LS_ModerateDamageRatio = 
			Double.parseDouble((String) damageRatios.getTableModel().getValueAt(2, 2));

		// ROW 3 -- SET TO LS_EXTENSIVE DAMAGE RATIO
		double	LS_ExtensiveDamageRatio = 
			Double.parseDouble((String) damageRatios.getTableModel().getValueAt(3, 2));

		// ROW 4 -- SET TO LS_COMPLETE DAMAGE RATIO
		double LS_CompleteDamageRatio = 
			Double.parseDouble((String) damageRatios.getTableModel().getValueAt(4, 2));

		// ROW 5 -- SET TO COMPLETE DAMAGE RATIO
		double CompleteDamageRatio = 
			Double.parseDouble((String) damageRatios.getTableModel().getValueAt(5, 2));

		// Note: the cdfValues used start at index useComplete
		meanDamage += LS_SlightDamageRatio * cdfValues[useComplete];

		// E.g. ratios 0.03, 0.08, 0.25 and 1.0 with state probabilities {0.3, 0.3, 0.15, 0.05}
		// give 0.009 + 0.024 + 0.0375 + 0.05 = 0.1205 for a two-span bridge.
		meanDamage += LS_ModerateDamageRatio * cdfValues[useComplete + 1];

		meanDamage += LS_ExtensiveDamageRatio * cdfValues[useComplete + 2];

		// With three or more spans the last term uses the row 5 ratio divided by the span count;
		// five spans and a ratio of 1.0 give 0.2 times the last probability.
		if (bridgeSpans >= 3) {
			// Spread the complete damage ratio over the number of spans
			meanDamage += (CompleteDamageRatio /  bridgeSpans)  * cdfValues[useComplete + 3];
		} else {
			meanDamage += LS_CompleteDamageRatio * cdfValues[useComplete + 3];
		}

		return meanDamage;
	}

	/**
	 * Returns the column 0 text of the row whose column 3 and 4 range holds the mean damage, or
	 * row 0 when none does.
	 */
	public String getExpectedDamage(double meanDamage) {

		// Read in bridge thresholds
		double[] LS_Slight_DamageRatios = { 0, 0 };
		double[] LS_Moderate_DamageRatios = { 0, 0 };
		double[] LS_Extensive_DamageRatios = { 0, 0 };
		double[] LS_Complete_DamageRatios = { 0, 0 };
		double[] Complete_DamageRatios = { 0, 0 };

		LS_Slight_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(0, 3));
		LS_Slight_DamageRatios[1] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(0, 4));
		LS_Moderate_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(1, 3));

		LS_Moderate_DamageRatios[1] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(1, 4));
		LS_Extensive_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(2, 3));
		LS_Extensive_DamageRatios[1] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(2, 4));
		LS_Complete_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(3, 3));

		LS_Complete_DamageRatios[1] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(3, 4));
		Complete_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(4, 3));
		Complete_DamageRatios[1] = Double
				.parseDouble((String) damageRatios.getTableModel().getValueAt(4,
						4));

		// Damage level: row index of the last matching threshold range
		// in the damage ratio table (0 if none matches)
		int damageLevel = 0;

		if (meanDamage >= LS_Slight_DamageRatios[0]) {
			double upperBound = LS_Slight_DamageRatios[1];
		}

		// Ranges are inclusive and later checks overwrite earlier ones, so a value on a shared
		// boundary gets the higher row.
		if (meanDamage >= LS_Moderate_DamageRatios[0]
				&& meanDamage <= LS_Moderate_DamageRatios[1]) {
			damageLevel = 1;
		}

		if (meanDamage >= LS_Extensive_DamageRatios[0]
				&& meanDamage <= LS_Extensive_DamageRatios[1]) {
			damageLevel = 2;
		}

		if (meanDamage >= LS_Complete_DamageRatios[0]
				&& meanDamage <= LS_Complete_DamageRatios[1]) {
			damageLevel = 3;
		}

		if (meanDamage >= Complete_DamageRatios[0]
				&& meanDamage <= Complete_DamageRatios[1]) {
			// Row 4 is the highest level, chosen whenever the mean falls in its range.
			damageLevel = 4;
		}

		// Return the correct value
		return (String) damageRatios.getTableModel().getValueAt(damageLevel, 0);
	}

	/**
	 * Same thresholds and same overwrite order as getExpectedDamage, but it returns the row index
	 * 0 to 4 as the label.
	 */
	public int getExpectedDamageLbl(double meanDamage) {

		// Read in bridge thresholds
		double[] LS_Slight_DamageRatios = { 0, 0 };
		double[] LS_Moderate_DamageRatios = { 0, 0 };
		double[] LS_Extensive_DamageRatios = { 0, 0 };
		double[] LS_Complete_DamageRatios = { 0, 0 };
		double[] Complete_DamageRatios = { 0, 0 };

		LS_Slight_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(0, 3));
		LS_Slight_DamageRatios[1] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(0, 4));
		LS_Moderate_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(1, 3));
		LS_Moderate_DamageRatios[1] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(1, 4));
		LS_Extensive_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(2, 3));
		LS_Extensive_DamageRatios[1] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(2, 4));
		LS_Complete_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(3, 3));
		LS_Complete_DamageRatios[1] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(3, 4));
		Complete_DamageRatios[0] = 
			Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(4, 3));
		Complete_DamageRatios[1] = Double
				.parseDouble((String) damageRatios.getTableModel().getValueAt(4,
						4));

		// Damage level: row index of the last matching threshold range
		// in the damage ratio table (0 if none matches)
		int damageLevel = 0;

		if (meanDamage >= LS_Slight_DamageRatios[0]) {
			double upperBound = LS_Slight_DamageRatios[1];
		}

		if (meanDamage >= LS_Moderate_DamageRatios[0]
				&& meanDamage <= LS_Moderate_DamageRatios[1]) {
			damageLevel = 1;
		}

		if (meanDamage >= LS_Extensive_DamageRatios[0]
				&& meanDamage <= LS_Extensive_DamageRatios[1]) {
			damageLevel = 2;
		}

		if (meanDamage >= LS_Complete_DamageRatios[0]
				&& meanDamage <= LS_Complete_DamageRatios[1]) {
			damageLevel = 3;
		}

		if (meanDamage >= Complete_DamageRatios[0]
				&& meanDamage <= Complete_DamageRatios[1]) {
			damageLevel = 4;
		}

		// Return the row index as the label
		return damageLevel;
	}

	/**
	 * Returns a new standard curve whose median is scaled by 0.85 for "U", 0.65 for "Y" (case
	 * ignored) and 1.0 otherwise, so a median of 0.6 with "Y" becomes 0.39.
	 */
	public FragilityCurve adjustFragilityForLiquefaction(FragilityCurve fc,
			Object liqObj) {

		double medianFactor = 1.0;

		String liqString = liqObj.toString();

		if (liqString.equalsIgnoreCase("U")) {
			// 15 percent reduction
			medianFactor = 0.85;
		} else if (liqString.equalsIgnoreCase("Y")) {
			// 35 percent reduction
			medianFactor = 0.65;
		}

		// The curve must be a StandardCurveFragility, or this cast throws ClassCastException.
		StandardCurveFragility scf = (StandardCurveFragility) fc;
		fc = new StandardCurveFragility(scf.getMedian() * medianFactor,
				scf.getBeta(), scf.getType());

		return fc;
	}

	/**
	 * A bridge missing from the key map gets the non-retrofit key, so both selections match and
	 * its retrofit cost comes out as zero.
	 */
	private String getFragilityKey(String feature_ID) {
		String fragilityKey = "DummyKey";

		fragilityKey = fragKeyBridgeIDMap.get(feature_ID);

		if (fragilityKey == null) {
			fragilityKey = "Non-Retrofit Fragility ID Code";
		}

		return fragilityKey;
	}

	/**
	 * Samples the raster at the point; a point outside the coverage counts as zero hazard instead
	 * of failing.
	 */
	private double findRasterPoint(double x, double y,
			RasterDataset hazardDataset) {
		try {
			return RasterUtils.findRasterPoint(new GeometryFactory().createPoint(new Coordinate(x, y)), hazardDataset);
		} catch (PointOutsideCoverageException e) {
			return 0.0;
		}
	}

	public void setBridgeDataset(FeatureDataset bridgeDataset) {
		this.bridgeDataset = bridgeDataset;
	}

	public void setBridgeCostDataset(FeatureDataset bridgeCostDataset) {
		this.bridgeCostDataset = bridgeCostDataset;
	}

	public void setFragilityDataset(FragilityDataset fragilityDataset) {
		this.fragilityDataset = fragilityDataset;
	}

	public void setFragilityMap(MappingDataset fragilityMapping) {
		bridgeFragilityMap = fragilityMapping;
	}

	/**
	 * The map is kept as given, so later changes by the caller are seen by execute.
	 */
	public void setFragilityKeyBridgeIDMap(Map<String, String> fragilityKeyMap) {

		this.fragKeyBridgeIDMap = fragilityKeyMap;
	}

	public void setHazardMap(RasterDataset hazardMapLayer) {
		hazardDataset = hazardMapLayer;
	}

	public void setBridgeDamageRatios(TableDataset damageRatios) {
		this.damageRatios = damageRatios;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	/**
	 * Builds a fresh map on each call that holds the current result datasets.
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put(RESULT_BRIDGE_DAMAGE, bridgeResults);
		results.put(RESULT_BRIDGE_RETROFIT_COST, bridgeRetrofitCost);
		return results;
	}
}
