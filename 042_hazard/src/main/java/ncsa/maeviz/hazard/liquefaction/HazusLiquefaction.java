package ncsa.maeviz.hazard.liquefaction;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.types.Liquefaction;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.coverage.PointOutsideCoverageException;

/**
 * Liquefaction after the HAZUS earthquake loss estimation methodology (Technical Manual, section
 * 4.2.2.1). The liquefaction susceptibility of a site ("Very High", "High", "Moderate", "Low",
 * "Very Low" or "None") comes from the polygon of the geology map that contains it, its ground
 * water depth (feet, default 5) from the ground water map, and its PGA (g) and the magnitude from
 * the PGA hazard.
 * <pre>
 *   P[Liq]      = P[Liq | PGA] / (K_M K_w) P_ml
 *   K_M         = 0.0027 M^3 - 0.0267 M^2 - 0.2055 M + 2.9188
 *   K_w         = 0.022 d_w + 0.93
 *   lateral spread (in) = K_delta E[PGD | PGA/PGA_t],  K_delta = 0.0086 M^3 - 0.0914 M^2 + 0.4698 M - 0.9835
 *   E[PGD | x]  = 12x - 12 (1..2), 18x - 24 (2..3), 70x - 180 (3 and up)
 *   settlement (in) = characteristic settlement of the susceptibility class
 * </pre>
 */
public class HazusLiquefaction implements Liquefaction {

	private final Logger logger = Logger.getLogger(getClass());

	public static final String ID = "hazus-liquefaction";

	/** attribute of the geology map holding the susceptibility class */
	public static final String SUSCEPTIBILITY_FIELD = "liq_suscep";

	/** attribute of the ground water map holding the depth to ground water in feet */
	public static final String GROUND_WATER_FIELD = "gw_depth";

	public static final String MAGNITUDE_ATTRIBUTE = "magnitude";

	/** HAZUS default depth to ground water, feet */
	public static final double DEFAULT_GROUND_WATER_DEPTH = 5.0;

	private static final String GEOLOGY_MAP = "geology-map";
	private static final String GROUND_WATER_MAP = "ground-water-map";

	/** susceptibility classes, in the order of the tables below */
	private static final String[][] CLASSES = { { "very high", "vh" }, { "high", "h" }, { "moderate", "m" }, { "low", "l" },
			{ "very low", "vl" }, { "none", "n" } };

	/** P[Liq | PGA = a] = slope a + intercept (Table 4.11) */
	private static final double[] CONDITIONAL_SLOPE = { 9.09, 7.67, 6.67, 5.57, 4.16, 0.0 };
	private static final double[] CONDITIONAL_INTERCEPT = { -0.82, -0.92, -1.00, -1.18, -1.08, 0.0 };

	/** proportion of the map unit susceptible to liquefaction (Table 4.10) */
	private static final double[] MAP_UNIT_PROPORTION = { 0.25, 0.20, 0.10, 0.05, 0.02, 0.0 };

	/** threshold PGA of lateral spreading, g (Table 4.12); none for class None */
	private static final double[] THRESHOLD_PGA = { 0.09, 0.12, 0.15, 0.21, 0.26, Double.NaN };

	/** characteristic settlement, inches (Table 4.13) */
	private static final double[] SETTLEMENT = { 12, 6, 2, 1, 0, 0 };

	private static final int NONE = 5;

	private FeatureDataset geologyMap;
	private FeatureDataset groundWaterMap;
	private transient RasterDataset pgaHazard;
	private transient ScenarioEarthquake scenarioEarthquake;
	private transient List<Feature> geologyFeatures;
	private transient List<Feature> groundWaterFeatures;

	// ---------------------------------------------------------------------------------------
	// Results
	// ---------------------------------------------------------------------------------------

	/**
	 * The probability of liquefaction-induced ground failure at the site, in each of the three
	 * result slots.
	 */
	public double[] getProbabilityOfGroundFailure(Point site) {
		double p = getProbabilityOfLiquefaction(site);
		return new double[] { p, p, p };
	}

	public double[] getProbabilityOfGroundFailure(Point site, ScenarioEarthquake ev) {
		setScenarioEarthquake(ev);
		return getProbabilityOfGroundFailure(site);
	}

	/**
	 * @return P[Liq] at the site, between 0 and 1
	 */
	public double getProbabilityOfLiquefaction(Point site) {
		int susceptibility = findSusceptibility(site);
		double pga = findPGA(site);
		if (susceptibility == NONE || pga <= 0)
			return 0;
		double magnitude = findMagnitude();
		double conditional = clamp(CONDITIONAL_SLOPE[susceptibility] * pga + CONDITIONAL_INTERCEPT[susceptibility]);
		double km = 0.0027 * Math.pow(magnitude, 3) - 0.0267 * Math.pow(magnitude, 2) - 0.2055 * magnitude + 2.9188;
		double kw = 0.022 * findGroundWaterDepth(site) + 0.93;
		return clamp(conditional / (km * kw) * MAP_UNIT_PROPORTION[susceptibility]);
	}

	/**
	 * @return the permanent ground deformation (inches) should the site liquefy: the larger of the
	 *         expected lateral spread and the characteristic settlement
	 */
	public double getPermanentGroundDeformation(Point site) {
		int susceptibility = findSusceptibility(site);
		if (susceptibility == NONE)
			return 0;
		double pga = findPGA(site);
		double magnitude = findMagnitude();
		double x = pga / THRESHOLD_PGA[susceptibility];
		double spread = 0;
		if (x > 3)
			spread = 70 * x - 180;
		else if (x > 2)
			spread = 18 * x - 24;
		else if (x > 1)
			spread = 12 * x - 12;
		double kDelta = 0.0086 * Math.pow(magnitude, 3) - 0.0914 * Math.pow(magnitude, 2) + 0.4698 * magnitude - 0.9835;
		return Math.max(kDelta * spread, SETTLEMENT[susceptibility]);
	}

	private static double clamp(double p) {
		return Math.max(0, Math.min(1, p));
	}

	// ---------------------------------------------------------------------------------------
	// Inputs at a site
	// ---------------------------------------------------------------------------------------

	/**
	 * @return the index of the susceptibility class of the site; None outside the map
	 */
	private int findSusceptibility(Point site) {
		if (geologyFeatures == null)
			geologyFeatures = readFeatures(geologyMap);
		Feature feature = findFeature(geologyFeatures, site);
		if (feature == null)
			return NONE;
		int column = FeatureUtils.findColumn(feature, SUSCEPTIBILITY_FIELD);
		if (column == -1 || feature.getAttribute(column) == null)
			return NONE;
		String value = feature.getAttribute(column).toString().trim().toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < CLASSES.length; i++) {
			if (CLASSES[i][0].equals(value) || CLASSES[i][1].equals(value))
				return i;
		}
		logger.warn("Unknown liquefaction susceptibility: " + value);
		return NONE;
	}

	private double findGroundWaterDepth(Point site) {
		if (groundWaterMap == null)
			return DEFAULT_GROUND_WATER_DEPTH;
		if (groundWaterFeatures == null)
			groundWaterFeatures = readFeatures(groundWaterMap);
		Feature feature = findFeature(groundWaterFeatures, site);
		if (feature != null) {
			int column = FeatureUtils.findColumn(feature, GROUND_WATER_FIELD);
			if (column != -1 && feature.getAttribute(column) != null) {
				try {
					return Double.parseDouble(feature.getAttribute(column).toString());
				} catch (NumberFormatException e) {
					logger.warn("Ground water depth is not a number: " + feature.getAttribute(column));
				}
			}
		}
		return DEFAULT_GROUND_WATER_DEPTH;
	}

	/**
	 * PGA (g) at the site; 0 outside the hazard or when the hazard has no PGA.
	 */
	private double findPGA(Point site) {
		try {
			if (pgaHazard instanceof HazardDataset)
				return ((HazardDataset) pgaHazard).getValueAt(site, "PGA");
			if (pgaHazard != null)
				return RasterUtils.findRasterPoint(site, pgaHazard);
		} catch (PointOutsideCoverageException e) {
			return 0;
		} catch (UnsupportedHazardException e) {
			logger.error("The hazard has no PGA", e);
		}
		return 0;
	}

	private double findMagnitude() {
		if (scenarioEarthquake != null)
			return scenarioEarthquake.getRuptureParameters().getMagnitude();
		return Double.parseDouble(pgaHazard.getAttrib(MAGNITUDE_ATTRIBUTE));
	}

	private List<Feature> readFeatures(FeatureDataset dataset) {
		List<Feature> features = new LinkedList<Feature>();
		if (dataset == null)
			return features;
		FeatureCollection collection = null;
		FeatureIterator iterator = null;
		try {
			collection = dataset.getFeatures();
			iterator = collection.features();
			while (iterator.hasNext())
				features.add(iterator.next());
		} catch (IOException e) {
			logger.error("Could not read " + dataset.getFriendlyName(), e);
			throw new IllegalStateException("Could not read " + dataset.getFriendlyName(), e);
		} finally {
			if (collection != null && iterator != null)
				collection.close(iterator);
		}
		return features;
	}

	private Feature findFeature(List<Feature> features, Point site) {
		for (Feature feature : features) {
			Geometry geometry = feature.getDefaultGeometry();
			if (geometry != null && geometry.contains(site))
				return feature;
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// Settings
	// ---------------------------------------------------------------------------------------

	public void setGeologyMap(FeatureDataset geologyMap) {
		this.geologyMap = geologyMap;
		geologyFeatures = null;
	}

	public void setGroundWaterMap(FeatureDataset groundWaterMap) {
		this.groundWaterMap = groundWaterMap;
		groundWaterFeatures = null;
	}

	public void setPGAHazard(RasterDataset pgaHazard) {
		this.pgaHazard = pgaHazard;
		scenarioEarthquake = null;
	}

	/**
	 * The PGA then comes from the scenario itself.
	 */
	public void setScenarioEarthquake(ScenarioEarthquake ev) {
		if (ev == null || ev == scenarioEarthquake)
			return;
		scenarioEarthquake = ev;
		HazardDataset hazard = new HazardDataset();
		hazard.setScenarioEarthquake(ev);
		pgaHazard = hazard;
	}

	public String getLiquefactionTypeId() {
		return ID;
	}

	public void initializeFromParameterMap(Map<String, Object> map) {
		setGeologyMap((FeatureDataset) map.get(ID + ".geologyMap"));
		setGroundWaterMap((FeatureDataset) map.get(ID + ".groundWaterMap"));
	}

	public Element asElement() {
		Element element = new DefaultElement(ID);
		DatasetUtils.addDatasetProperty(element, GEOLOGY_MAP, geologyMap);
		DatasetUtils.addDatasetProperty(element, GROUND_WATER_MAP, groundWaterMap);
		return element;
	}

	public void initializeFromElement(Element element) {
		setGeologyMap((FeatureDataset) DatasetUtils.readDatasetProperty(element, GEOLOGY_MAP));
		setGroundWaterMap((FeatureDataset) DatasetUtils.readDatasetProperty(element, GROUND_WATER_MAP));
	}
}
