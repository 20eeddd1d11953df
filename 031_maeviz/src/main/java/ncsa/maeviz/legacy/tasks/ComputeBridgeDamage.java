/*
 * Computes damage estimates for each bridge from a hazard raster and writes them as a new
 * in-memory feature dataset. Callers first set the bridges, fragilities, hazard, damage-ratio
 * table, mapping and fragility key. computeBridgeDamage then samples the hazard at each bridge
 * point, converts it to the demand units of the mapped fragility set, and evaluates that set's
 * curves into limit-state exceedance probabilities, which become damage-state probabilities.
 * getMeanDamage weighs those probabilities with the damage-ratio table, and getExpectedDamage and
 * getExpectedDamageLbl map the mean back to a table row. Each output feature copies the input
 * attributes and appends thirteen computed ones; getResults hands out the dataset built by the
 * last completed run.
 */
package ncsa.maeviz.legacy.tasks;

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
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Task;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.StandardCurveFragility;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.grid.GridCoverage2D;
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
import org.opengis.coverage.PointOutsideCoverageException;

public class ComputeBridgeDamage implements Task {
	/**
	 * Output attribute names, each at most ten characters long. The schema and the values are both
	 * built in computeBridgeDamage, and those two orders must match each other.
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
    private final Logger logger = Logger.getLogger(getClass());

	public static final String KEY_BRIDGES = "bridges";
	public static final String KEY_FRAGILITIES = "fragilities";
	public static final String KEY_HAZARD = "hazard";
	public static final String KEY_BRIDGEDAMAGERATIO = "damageratio";
	public static final String KEY_RESULT_NAME = "resultName";
	public static final String KEY_USELIQ = "UseLiquefaction";
	public static final String KEY_FRAGILITYKEY = "fragilitykey";
	public static final String KEY_FRAGILITY_MAPPING = "fragility-mapping";

    private FeatureDataset bridges;
	private FragilityDataset fragilities;
	private RasterDataset hazard;
	private TableDataset damageRatios;
	private String resultName;
	private MappingDataset mapping;
	private String fragilityKey;
	/**
	 * Liquefaction switch. At 1, computeBridgeDamage scales curve medians by each bridge's LIQ
	 * value. setUseLiquefaction can only move it from 0 to 1.
	 */
	private int useLIQ = 0;

	/**
	 * Holds the output of the last completed computeBridgeDamage run. It is assigned only at the
	 * very end, so a run that throws leaves the earlier value, or null.
	 */
	private FeatureDataset result;

	/**
	 * Logs any exception instead of propagating it, so a failure shows up only as a missing or
	 * stale result from getResults.
	 */
	public void execute(IProgressMonitor theMonitor) {
		logger.debug("Executing...");
		
		try {
			computeBridgeDamage(theMonitor);
		} catch (Exception e) {
			logger.error("Failed: ", e);
		}
	}

	public void computeBridgeDamage(IProgressMonitor thisMonitor) throws Exception {
		
		logger.debug("Compute Bridge Damage ");
		logger.debug(bridges.getClass().toString());
		logger.debug(fragilities.getClass().toString());
		logger.debug(hazard.getClass().toString());
		FeatureSource bridgesFS =   bridges.getFeatureSource();
		FeatureCollection bridgesFeatures = bridgesFS.getFeatures();
		
		// The progress total is the feature count, and each pass of the loop reports one unit.
		thisMonitor.beginTask(Messages.getString("ComputeBridgeDamage.taskLabel"), bridgesFeatures.size());

		FeatureType bridgesType = bridgesFeatures.getSchema();
		
        /* Create new attributes to copy */
        List bridgeDmgAttributeTypeList = new LinkedList();
        // Input attribute types go first, in their original order, so each output feature can
        // start with a straight copy of the input values.
        AttributeType attributes[] = bridgesType.getAttributeTypes();

        for (AttributeType attribute : attributes)
        {
        	bridgeDmgAttributeTypeList.add(attribute);
        }
        
		AttributeType slight = AttributeTypeFactory.newAttributeType(
				LS_SLIGHT, Double.class);
		AttributeType moderate = AttributeTypeFactory.newAttributeType(
				LS_MODERATE, Double.class);
		AttributeType extensive = AttributeTypeFactory.newAttributeType(
				LS_EXTENSIVE, Double.class);
		AttributeType complete = AttributeTypeFactory.newAttributeType(
				LS_COMPLETE, Double.class);

		AttributeType none = AttributeTypeFactory.newAttributeType(NONE,
				Double.class);
		AttributeType prslight = AttributeTypeFactory.newAttributeType(
				SLIGHT_MOD, Double.class);
		AttributeType prmod = AttributeTypeFactory.newAttributeType(
				MOD_EXTENSIVE, Double.class);
		AttributeType prextens = AttributeTypeFactory.newAttributeType(
				EXT_COMPLETE, Double.class);
		AttributeType prcomplete = AttributeTypeFactory.newAttributeType(
				COMPLETE, Double.class);
		AttributeType meanDamageAT = AttributeTypeFactory.newAttributeType(
				MEAN_DAMAGE, Double.class);
		AttributeType damageState = AttributeTypeFactory.newAttributeType(
				EXPECT_VAL, String.class);
		AttributeType dslblAT = AttributeTypeFactory.newAttributeType(
				EXPECT_VLBL, Integer.class);
	     AttributeType fID = AttributeTypeFactory.newAttributeType(
	      "FeatureId", String.class);
        
        /* Add proper attributes for bridge damages */
        bridgeDmgAttributeTypeList.add(slight);
        // This append order sets the output column order: four limit states, five damage-state
        // fractions, the mean, the label text, the label index and the source feature ID. The
        // per-feature value list below must follow the same order.
        bridgeDmgAttributeTypeList.add(moderate);
        bridgeDmgAttributeTypeList.add(extensive);
        bridgeDmgAttributeTypeList.add(complete);
        
        bridgeDmgAttributeTypeList.add(none);
        bridgeDmgAttributeTypeList.add(prslight);
        bridgeDmgAttributeTypeList.add(prmod);
        bridgeDmgAttributeTypeList.add(prextens);
        bridgeDmgAttributeTypeList.add(prcomplete);
        bridgeDmgAttributeTypeList.add(meanDamageAT);
        bridgeDmgAttributeTypeList.add(damageState);
        bridgeDmgAttributeTypeList.add(dslblAT);
        bridgeDmgAttributeTypeList.add(fID);
        
        DefaultFeatureType bridgeDmgFeatureType = (DefaultFeatureType) FeatureTypeBuilder
                .newFeatureType((AttributeType[]) bridgeDmgAttributeTypeList
                        .toArray(new AttributeType[bridgeDmgAttributeTypeList
                                .size()]), "BridgeDmg");
		
		FeatureIterator iterator = bridgesFeatures.features();

		FeatureCollection resultBridgeDmg = FeatureCollections.newCollection();


		GridCoverage2D hazardGC = hazard.getGridCoverage();
		Point2D.Double point = new Point2D.Double();
		double Value[] = null;
		double tmpHazard = 0;
		String bridgeClass = "None";
		int useLIQFeature = 0;
		String units = hazard.getAttrib("units");
		String hazardType = hazard.getAttrib("hazard");

		logger.debug("Hazard Type: " + hazardType);
		logger.debug("Units: " + units);

		try {
			while (iterator.hasNext()) {
				Feature feature = iterator.next();
				// Precondition: the first attribute of every bridge is a JTS Point. Its x and y
				// are the coordinates used for the raster lookup.
				Point g = (Point) feature.getAttribute(0);
				int iClass = feature.getFeatureType().find("class");

				double lon = g.getX();
				double lat = g.getY();
				// The class value is used only in the log message from testMapping.
				bridgeClass = feature.getAttribute(iClass).toString();
				// Resetting to null before evaluate lets the coverage return a fresh array, so no
				// value from the previous bridge is reused.
				Value = null;
				point.x = lon;
				point.y = lat;
				try {
					Value = hazardGC.evaluate(point, Value);
				} catch (PointOutsideCoverageException e) {
					Value = new double[1];
					Value[0] = 0.0;
				}
				tmpHazard = Value[0];

				Object liqObj = feature.getAttribute("LIQ");

				// Load the appropriate fragility set
				FragilitySet fs = null;
				// A NullPointerException during selection is logged and leaves fs null, so that
				// bridge is handled as having no fragility set.
				try {
					fs = FragilityMappingUtils.selectFragilitySet(this.fragilities, feature,
							mapping, fragilityKey);
				} catch (NullPointerException e) {
					logger.error(e);
				}
				
				testMapping(bridgeClass, fs);
				
				double pointval;
				// exceedance probabilities per limit state
				double dmgStates[] = new double[] { 0.0, 0.0, 0.0, 0.0 };
				// probabilities of being in each damage state
				double damageFractions[] = new double[] { 1.0, 0.0, 0.0, 0.0,
						0.0 };

				double meanDamage;
				String expectVal;
				int expectVLabel;
				// With no fragility set, the fractions stay all in the None state. getMeanDamage
				// skips index 0, so the mean is 0.0 and the label comes from whichever row's range
				// holds 0.0.
				if (fs == null) {
					meanDamage = getMeanDamage(damageFractions, 1,feature);
					expectVal = getExpectedDamage(meanDamage);
					expectVLabel = getExpectedDamageLbl(meanDamage);
				} else {
					String demandType = fs.getPropertyValue("DemandType");
					// Converts the sampled value from the raster's units and hazard type into the
					// set's demand units; a NaN result is treated as zero hazard.
					tmpHazard = HazardUtil.convertHazard(tmpHazard, units, 0, 
							hazardType, fs.getPropertyValue("DemandUnits"), demandType);
					if (Double.isNaN(tmpHazard))
						tmpHazard = 0.0;

					LinkedList fcurves =  (LinkedList) fs.getFragilities();
					// Each curve fills the slot at its own position. Slots with no curve stay 0.0,
					// so those limit states get zero probability.
					for (int j = 0; j < fcurves.size(); j++) {
						FragilityCurve fcurve = (FragilityCurve) fcurves.get(j);
						// The adjusted curve replaces only the local reference; the list returned
						// by the fragility set is left untouched.
						if (useLIQ == 1 && liqObj!=null) {
								fcurve = testUSELiquefaction(fcurve, liqObj);
							}
						pointval = fcurve.getValueAtPoint(tmpHazard);
						dmgStates[j] = pointval;
					}
					// Turns exceedance probabilities into state probabilities. Example: dmgStates
					// {0.6, 0.3, 0.1, 0.02} gives damageFractions {0.4, 0.3, 0.2, 0.08, 0.02},
					// which sum to 1.
					for (int i = 0; i < dmgStates.length; i++) {
						if (i == 0)
							damageFractions[i] = 1 - dmgStates[i];
						else
							damageFractions[i] = dmgStates[i - 1]
									- dmgStates[i];
					}
					// The final state's probability is the chance of exceeding the highest limit
					// state.
					damageFractions[dmgStates.length] = dmgStates[dmgStates.length-1];
					
					meanDamage = getMeanDamage(damageFractions, 1,feature);
					expectVal = getExpectedDamage(meanDamage);
					expectVLabel = getExpectedDamageLbl(meanDamage);

				}

				// Input values come first, lining up with the input attribute types at the head of
				// the output schema.
				Object[] featureAttrs = feature.getAttributes(null);

				List dmgAttrList = new LinkedList();
		        for (Object featureAttr : featureAttrs)
		        {
		        	dmgAttrList.add(featureAttr);
		        }
		        
				// Negative probabilities are only logged, not clamped, so they reach the output
				// unchanged.
				for (double value : dmgStates) {
					if (value < 0)
						logger.debug("value less than 0");
					dmgAttrList.add(value);
				}
				for (double value : damageFractions) {
					if (value < 0)
						logger.debug("value less than 0");
					dmgAttrList.add(value);
				}
				dmgAttrList.add(meanDamage);
				dmgAttrList.add(expectVal);
				dmgAttrList.add(expectVLabel);
				dmgAttrList.add(feature.getID());
				resultBridgeDmg.add(bridgeDmgFeatureType.create(dmgAttrList.toArray()));				
			thisMonitor.worked(1);
			}
		} finally {
			// Closing in finally releases the iterator even when a feature fails partway through.
			bridgesFeatures.close(iterator);
		}

		// Wraps the in-memory collection so the result exposes a FeatureSource. The BridgeDmg name
		// used to fetch it must equal the type name given to the schema above.
		CollectionDataStore tempDS = new CollectionDataStore(resultBridgeDmg);
		FeatureSource fSrc = tempDS.getFeatureSource("BridgeDmg");
		
		result = new FeatureDataset();
		result.setFeatureSource(fSrc);
		result.setFeatureGeometryType(bridges.getFeatureGeometryType());
		result.setFriendlyName((resultName != null) ? 
				resultName : Messages.getString("ComputeBridgeDamage.defaultResultName"));
		result.setTypeId("ncsa.maeviz.schemas.bridgeDamage.v1.0");
		// Metadata and geometry type come from the input bridges. The style is created last, once
		// the source and type id are set.
		result.applyMetadata(bridges.getMetadata());
		result.setStyle(StyleProvider.createStyle(result));
	}

	
	/**
	 * Returns the mean damage ratio
	 * 
	 * @param dmgStates
	 * @param index
	 * @param f
	 * @return double
	 */
	public double getMeanDamage(double[] dmgStates, int index,Feature f) {
		// The mean is a weighted sum of four state probabilities starting at index; callers pass
		// 1, which skips None. Column 2 of table rows 1 to 3 weights the first three.
		double meanDamage = 0.0;
		double SPANS = 1.0;
		// Takes the span count from SPANS, or else spans, parsed as an integer string. A missing
		// or unparsable value gives 1, and the result is clamped to the range 1 to 10.
		try {
			if (f.getAttribute("SPANS") != null)
				SPANS = Integer.parseInt((String) f.getAttribute("SPANS"));
			else
			if (f.getAttribute("spans") != null)
				SPANS = Integer.parseInt((String) f.getAttribute("spans"));
		} catch (NumberFormatException e) {
			SPANS = 1;
		}
		if (SPANS <= 0) {
			SPANS = 1;
		}
		if (SPANS > 10) {
			SPANS = 10;
		}
		double ds_1 = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(1, 2));
		double ds_2 = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(2, 2));
		double ds_3 = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(3, 2));
		double ds_4 = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(4, 2));
		double ds_5 = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(5, 2));
		meanDamage += ds_1 * dmgStates[index];
		meanDamage += ds_2 * dmgStates[index + 1];
		meanDamage += ds_3 * dmgStates[index + 2];
		// With three or more spans, the last state uses the row 5 ratio divided by the span count;
		// otherwise it uses the row 4 ratio. Example: 4 spans, row 5 ratio 1.0 and complete
		// probability 0.2 add 0.25 × 0.2 = 0.05.
		if (SPANS >= 3) {
			meanDamage += (ds_5 / SPANS) * dmgStates[index + 3];

		} else {
			meanDamage += ds_4 * dmgStates[index + 3];
		}
		return meanDamage;

	}

	public String getExpectedDamage(double meanDamage) {
		// Reads the lower and upper bounds of table rows 0 to 4 from columns 3 and 4, then returns
		// column 0 of the chosen row.
		int index = 0;
		double s[] = new double[2];
		double m[] = new double[2];
		double e[] = new double[2];
		double c[] = new double[2];
		double mn[] = new double[2];
		s[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(0, 3));
		s[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(0, 4));

		m[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(1, 3));
		m[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(1, 4));

		e[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(2, 3));
		e[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(2, 4));

		c[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(3, 3));
		c[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(3, 4));

		mn[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(4, 3));
		mn[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(4, 4));

		// Rows are checked from 0 to 4, with both ends inclusive, and each later match overwrites
		// index. So the highest matching row wins, and a mean outside every range keeps row 0.
		// Example: ranges [0, 0.05] and [0.03, 0.2] with mean 0.04 pick row 1.
		if (meanDamage >= s[0]) {
			index = 0;
			if (meanDamage <= s[1])
				index = 0;
		}

		if (meanDamage >= m[0])
			if (meanDamage <= m[1])
				index = 1;
		if (meanDamage >= e[0])
			if (meanDamage <= e[1])
				index = 2;
		if (meanDamage >= c[0])
			if (meanDamage <= c[1])
				index = 3;
		if (meanDamage >= mn[0])
			if (meanDamage <= mn[1])
				index = 4;
		// This text becomes the ExpectVal string that ComputeBridgeFunctionality matches against
		// Slight, Moderate, Extensive and Complete.
		return (String) damageRatios.getTableModel().getValueAt(index, 0);
	}

	public int getExpectedDamageLbl(double meanDamage) {
		// Runs the same range search over the same table cells as getExpectedDamage, returning the
		// row index 0 to 4 instead of its text. The two must stay in step so ExpectVal and
		// ExpectVLbl agree.
		int index = 0;
		double s[] = new double[2];
		double m[] = new double[2];
		double e[] = new double[2];
		double c[] = new double[2];
		double mn[] = new double[2];
		s[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(0, 3));
		s[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(0, 4));

		m[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(1, 3));
		m[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(1, 4));

		e[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(2, 3));
		e[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(2, 4));

		c[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(3, 3));
		c[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(3, 4));

		mn[0] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(4, 3));
		mn[1] = Double.parseDouble((String) damageRatios.getTableModel()
				.getValueAt(4, 4));

		if (meanDamage >= s[0]) {
			index = 0;
			if (meanDamage <= s[1])
				index = 0;
		}

		if (meanDamage >= m[0])
			if (meanDamage <= m[1])
				index = 1;
		if (meanDamage >= e[0])
			if (meanDamage <= e[1])
				index = 2;
		if (meanDamage >= c[0])
			if (meanDamage <= c[1])
				index = 3;
		if (meanDamage >= mn[0])
			if (meanDamage <= mn[1])
				index = 4;
		return index;
	}

	public FragilityCurve testUSELiquefaction(FragilityCurve fcurve,
			Object liqValue) {
		// LIQ value U (any case) multiplies the median by 0.85, Y by 0.65, and anything else by
		// 1.0. Beta and type are kept. Example: median 0.5 with Y becomes 0.325.
		double medianFactor = 1.0;
		String liqString = liqValue.toString();
		if (liqString.equalsIgnoreCase("U")) {
			medianFactor = 0.85;
		} else if (liqString.equalsIgnoreCase("Y")) {
			medianFactor = 0.65;
		}
		// Precondition: the curve is a StandardCurveFragility, otherwise this cast throws
		// ClassCastException.
		StandardCurveFragility standardCurve = (StandardCurveFragility) fcurve;
		return new StandardCurveFragility(
				standardCurve.getMedian() * medianFactor, standardCurve.getBeta(), standardCurve.getType());
	}

	
	public void testMapping(String bridgeClass, FragilitySet fs) {
		// Only logs; it neither throws nor changes any state.
		if(fs==null){
			logger.debug("FragilitySet was null for " +bridgeClass);
		}
	}
	
	/**
	 * @return the bridges
	 */
	public FeatureDataset getBridges() {
		return bridges;
	}


	/**
	 * @param bridges the bridges to set
	 */
	public void setBridges(FeatureDataset bridges) {
		this.bridges = bridges;
	}


	/**
	 * @return the fragilities
	 */
	public FragilityDataset getFragilities() {
		return fragilities;
	}


	/**
	 * @param fragilities the fragilities to set
	 */
	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}


	/**
	 * @return the hazard
	 */
	public RasterDataset getHazard() {
		return hazard;
	}


	/**
	 * @param hazard the hazard to set
	 */
	public void setHazard(RasterDataset hazard) {
		this.hazard = hazard;
	}


	/**
	 * @return the resultName
	 */
	public String getResultName() {
		return resultName;
	}


	/**
	 * @param resultName the resultName to set
	 */
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public void setDamageRatios(TableDataset damageRatios) {
		// Cells read from this table must be numeric strings: column 2 of rows 1 to 5 and columns
		// 3 and 4 of rows 0 to 4. Column 0 holds the labels.
		this.damageRatios = damageRatios;
	}
	public TableDataset getDamageRatios() {
		return damageRatios;
	}

	public void setUseLiquefaction(String useLIQ) {
		// Only a case-insensitive Yes turns liquefaction on; any other value leaves the current
		// setting as it is.
		if (useLIQ.equalsIgnoreCase("Yes")){
			this.useLIQ = 1; 
		}
	}

	public void setMapping(MappingDataset mapping) {
		// The mapping and the fragility key are passed unchanged to
		// FragilityMappingUtils.selectFragilitySet for each bridge.
		this.mapping = mapping;
	}

	public void setFragilityKey(String fragilityKey) {
		this.fragilityKey = fragilityKey;
	}	
	public Map<String, Dataset> getResults() {
		// The map holds a single BridgeDamage entry, whose value is null until a run completes.
		Map<String, Dataset> ans = new HashMap<String, Dataset>();
		ans.put("BridgeDamage", result);
		return ans;
	}
	
}
