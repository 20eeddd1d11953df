/*
 * Holds the rupture values of a scenario earthquake and saves them to and restores them from a
 * dom4j element. asElement() writes each number as a child whose text comes from Double.toString,
 * the fault type map as fault-type children with model-id and mechanism attributes, and the soil
 * geology through DatasetUtils. initializeFromElement() reads the same tags back and turns missing
 * or unparsable numbers into 0. getFaultType() looks up the mechanism for an attenuation model and
 * falls back to Unspecified.
 */
package ncsa.maeviz.hazard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.util.DatasetUtils;
import ncsa.tools.common.UserFacing;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * The rupture (event) parameters of a scenario earthquake that the attenuation models read:
 * magnitude, fault angles and depths, the fault type of each attenuation model and the soil
 * geology. Saved as a "rupture-parameters" element.
 */
public class EqParameters implements UserFacing {

	/**
	 * The logger is built per instance from getClass(), so a subclass logs under its own class
	 * name.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	public static final String TAG_SELF = "rupture-parameters";
	private static final String TAG_MAGNITUDE = "magnitude";
	private static final String TAG_COSEISMIC_RUPTURE_DEPTH = "coseismic-rupture-depth";
	private static final String TAG_AZIMUTH_ANGLE = "azimuth-angle";
	private static final String TAG_DIP_ANGLE = "dip-angle";
	private static final String TAG_RAKE_ANGLE = "rake-angle";
	private static final String TAG_SEISMOGENIC_DEPTH = "seismogenic-depth";
	private static final String TAG_DEPTH_2P5 = "depth-2p5-km-per-sec-shear-wave-velocity";
	private static final String TAG_SHEAR_WAVE_DEPTH_10 = "shear-wave-depth-10";
	private static final String TAG_FAULT_TYPE_MAP = "fault-type-map";
	private static final String TAG_FAULT_TYPE = "fault-type";
	private static final String ATTR_MODEL_ID = "model-id";
	private static final String ATTR_MECHANISM = "mechanism";
	private static final String SOIL_GEOLOGY = "soil-geology";

	/**
	 * Fault type given to a model that has no entry in the fault type map.
	 */
	public static final String UNSPECIFIED = "Unspecified";

	/**
	 * Every number starts at 0, the same value readDouble() gives for an absent or unreadable tag,
	 * so a saved 0 and a lost value restore alike.
	 */
	private double magnitude;
	private double coseismicRuptureDepth;
	private double azimuthAngle;
	private double dipAngle;
	private double rakeAngle;
	private double seismogenicDepth;
	private double depth2p5KmPerSecShearWaveVelocity;
	private double shearWaveDepth10;
	/** fault type (mechanism) of each attenuation model, keyed by model id */
	private Map<String, String> faultTypeMap = new HashMap<String, String>();
	/**
	 * The soil geology is saved and restored only through DatasetUtils and stays null until it is
	 * set or read.
	 */
	private FeatureDataset soilGeology;

	/**
	 * @return the fault type mapped to the given attenuation model id, or "Unspecified" when the
	 *         map has none for it.
	 */
	public String getFaultType(String attenuationId) {
		// The map can be null after setFaultTypeMap(null). A model with no entry and a model
		// mapped to a null mechanism both end in Unspecified. For example, with A mapped to
		// Normal, getFaultType("A") gives Normal and getFaultType("B") gives Unspecified.
		String faultType = null;
		if (faultTypeMap != null)
			faultType = faultTypeMap.get(attenuationId);
		if (faultType == null) {
			logger.debug("No fault type for " + attenuationId + ", using " + UNSPECIFIED);
			return UNSPECIFIED;
		}
		return faultType;
	}

	public Element asElement() {
		Element element = new DefaultElement(TAG_SELF);
		// Double.toString gives text that Double.parseDouble turns back into the same double, so a
		// save and restore keeps every value exactly; 6.5 becomes "6.5".
		element.addElement(TAG_MAGNITUDE).setText(Double.toString(magnitude));
		element.addElement(TAG_COSEISMIC_RUPTURE_DEPTH).setText(Double.toString(coseismicRuptureDepth));
		element.addElement(TAG_AZIMUTH_ANGLE).setText(Double.toString(azimuthAngle));
		element.addElement(TAG_DIP_ANGLE).setText(Double.toString(dipAngle));
		element.addElement(TAG_RAKE_ANGLE).setText(Double.toString(rakeAngle));
		element.addElement(TAG_SEISMOGENIC_DEPTH).setText(Double.toString(seismogenicDepth));
		element.addElement(TAG_DEPTH_2P5).setText(Double.toString(depth2p5KmPerSecShearWaveVelocity));
		element.addElement(TAG_SHEAR_WAVE_DEPTH_10).setText(Double.toString(shearWaveDepth10));
		// The map element is written even when the map is null or empty, so a restored instance
		// then gets an empty map. HashMap order is unspecified, so the fault-type children can
		// come out in a different order from one save to the next.
		Element map = element.addElement(TAG_FAULT_TYPE_MAP);
		if (faultTypeMap != null) {
			for (Map.Entry<String, String> entry : faultTypeMap.entrySet()) {
				Element type = map.addElement(TAG_FAULT_TYPE);
				type.addAttribute(ATTR_MODEL_ID, entry.getKey());
				type.addAttribute(ATTR_MECHANISM, entry.getValue());
			}
		}
		DatasetUtils.addDatasetProperty(element, SOIL_GEOLOGY, soilGeology);
		return element;
	}

	@SuppressWarnings("unchecked")
	public void initializeFromElement(Element element) {
		magnitude = readDouble(element, TAG_MAGNITUDE);
		coseismicRuptureDepth = readDouble(element, TAG_COSEISMIC_RUPTURE_DEPTH);
		azimuthAngle = readDouble(element, TAG_AZIMUTH_ANGLE);
		dipAngle = readDouble(element, TAG_DIP_ANGLE);
		rakeAngle = readDouble(element, TAG_RAKE_ANGLE);
		seismogenicDepth = readDouble(element, TAG_SEISMOGENIC_DEPTH);
		depth2p5KmPerSecShearWaveVelocity = readDouble(element, TAG_DEPTH_2P5);
		shearWaveDepth10 = readDouble(element, TAG_SHEAR_WAVE_DEPTH_10);
		// A fresh map replaces the old one, so entries set before this call are lost. When a
		// model-id appears twice the later child wins, and a missing attribute becomes a null key
		// or value.
		faultTypeMap = new HashMap<String, String>();
		Element map = element.element(TAG_FAULT_TYPE_MAP);
		if (map != null) {
			for (Element type : (List<Element>) map.elements(TAG_FAULT_TYPE)) {
				faultTypeMap.put(type.attributeValue(ATTR_MODEL_ID), type.attributeValue(ATTR_MECHANISM));
			}
		}
		// The cast throws ClassCastException if the stored dataset is of another kind.
		soilGeology = (FeatureDataset) DatasetUtils.readDatasetProperty(element, SOIL_GEOLOGY);
	}

	/**
	 * A missing or unreadable value gives 0.
	 */
	private double readDouble(Element element, String tag) {
		// elementText gives null when the child is absent. The text is trimmed so surrounding
		// whitespace does not break the parse, while text such as "abc" logs a warning and yields
		// 0.
		String text = element.elementText(tag);
		if (text == null)
			return 0;
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			logger.warn("Could not read " + tag + ": " + text);
			return 0;
		}
	}

	public double getMagnitude() {
		return magnitude;
	}

	public void setMagnitude(double magnitude) {
		this.magnitude = magnitude;
	}

	public double getCoseismicRuptureDepth() {
		return coseismicRuptureDepth;
	}

	public void setCoseismicRuptureDepth(double coseismicRuptureDepth) {
		this.coseismicRuptureDepth = coseismicRuptureDepth;
	}

	public double getAzimuthAngle() {
		return azimuthAngle;
	}

	public void setAzimuthAngle(double azimuthAngle) {
		this.azimuthAngle = azimuthAngle;
	}

	public double getDipAngle() {
		return dipAngle;
	}

	public void setDipAngle(double dipAngle) {
		this.dipAngle = dipAngle;
	}

	public double getRakeAngle() {
		return rakeAngle;
	}

	public void setRakeAngle(double rakeAngle) {
		this.rakeAngle = rakeAngle;
	}

	public void setSeismogenicDepth(double seismogenicDepth) {
		this.seismogenicDepth = seismogenicDepth;
	}

	public void setDepth2p5KmPerSecShearWaveVelocity(double depth2p5KmPerSecShearWaveVelocity) {
		this.depth2p5KmPerSecShearWaveVelocity = depth2p5KmPerSecShearWaveVelocity;
	}

	public void setShearWaveDepth10(double shearWaveDepth10) {
		this.shearWaveDepth10 = shearWaveDepth10;
	}

	/**
	 * The map is kept by reference, so later changes by the caller show up in getFaultType() and
	 * asElement(); null is allowed here.
	 */
	public void setFaultTypeMap(Map<String, String> faultTypeMap) {
		this.faultTypeMap = faultTypeMap;
	}

	public FeatureDataset getSoilGeology() {
		return soilGeology;
	}

	public void setSoilGeology(FeatureDataset soilGeology) {
		this.soilGeology = soilGeology;
	}
}
