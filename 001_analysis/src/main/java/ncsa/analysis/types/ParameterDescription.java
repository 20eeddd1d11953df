package ncsa.analysis.types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.types.AnalysisParameterSerializer;
import ncsa.tools.common.UserFacing;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Describes one input of an analysis, read from a "parameter" element of its analysis
 * description, e.g.
 * 
 * <pre>
 * &lt;parameter key="buildings" friendly-name="Buildings" phylum="dataset" format="shapefile"
 *     cardinality="single" types="ncsa.maeviz.schemas.buildings.v1.0"&gt;
 *   &lt;description&gt;The buildings to analyze&lt;/description&gt;
 * &lt;/parameter&gt;
 * </pre>
 * 
 * Attributes: key, friendly-name, phylum (dataset, string, double, boolean, map...), format
 * (shapefile, table, raster, resultName...), cardinality (single or multiple, single when not
 * given), types (comma separated schema ids), optional, advanced, group, widget-builder and
 * dependency (the key of another input of the analysis this one is built from). Children:
 * description, default (the serialized default value), show-when (node="key" value="..."; the
 * input shows only when that input has the value) and validator (tag="..." and the validator's
 * own attributes). The element itself stays available to widget builders and validators that
 * read their own children (see getDescriptionElement).
 */
public class ParameterDescription implements UserFacing {

	public static final String TAG_SELF = "parameter";
	public static final String TAG_KEY = "key";
	public static final String TAG_FRIENDLY_NAME = "friendly-name";
	public static final String TAG_PHYLUM = "phylum";
	public static final String TAG_FORMAT = "format";
	public static final String TAG_CARDINALITY = "cardinality";
	public static final String TAG_TYPES = "types";
	public static final String TAG_OPTIONAL = "optional";
	public static final String TAG_ADVANCED = "advanced";
	public static final String TAG_GROUP = "group";
	public static final String TAG_WIDGET_BUILDER = "widget-builder";
	public static final String TAG_DEPENDENCY = "dependency";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_DEFAULT = "default";
	public static final String TAG_SHOW_WHEN = "show-when";
	public static final String TAG_VALIDATOR = "validator";
	public static final String ATTR_NODE = "node";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_TAG = "tag";

	public static final String CARDINALITY_SINGLE = "single";
	public static final String CARDINALITY_MULTIPLE = "multiple";

	private Element descriptionElement;
	private String key;
	private String friendlyName;
	private String phylum;
	private String format;
	private String cardinality = CARDINALITY_SINGLE;
	private List<String> types;
	private boolean optional = false;
	private boolean advanced = false;
	private boolean isMap = false;
	private String group;
	private String widgetBuilder;
	private String dependency;
	private String description;
	private Map<String, String> showValues = new LinkedHashMap<String, String>();
	private Map<String, Map<String, String>> customValidators = new LinkedHashMap<String, Map<String, String>>();

	public ParameterDescription(Element element) {
		initializeFromElement(element);
	}

	public Element asElement() {
		Element copy = descriptionElement.createCopy();
		copy.addAttribute(TAG_OPTIONAL, Boolean.toString(optional));
		return copy;
	}

	public void initializeFromElement(Element element) {
		descriptionElement = element;
		key = element.attributeValue(TAG_KEY);
		friendlyName = element.attributeValue(TAG_FRIENDLY_NAME);
		phylum = element.attributeValue(TAG_PHYLUM);
		format = element.attributeValue(TAG_FORMAT);
		if (element.attributeValue(TAG_CARDINALITY) != null)
			cardinality = element.attributeValue(TAG_CARDINALITY);
		types = OutputDescription.fromString(element.attributeValue(TAG_TYPES));
		optional = Boolean.parseBoolean(element.attributeValue(TAG_OPTIONAL));
		advanced = Boolean.parseBoolean(element.attributeValue(TAG_ADVANCED));
		group = element.attributeValue(TAG_GROUP);
		widgetBuilder = element.attributeValue(TAG_WIDGET_BUILDER);
		dependency = element.attributeValue(TAG_DEPENDENCY);
		description = element.elementTextTrim(TAG_DESCRIPTION);

		showValues.clear();
		for (Iterator<?> i = element.elementIterator(TAG_SHOW_WHEN); i.hasNext();) {
			Element showWhen = (Element) i.next();
			showValues.put(showWhen.attributeValue(ATTR_NODE), showWhen.attributeValue(ATTR_VALUE));
		}

		customValidators.clear();
		for (Iterator<?> i = element.elementIterator(TAG_VALIDATOR); i.hasNext();) {
			Element validator = (Element) i.next();
			Map<String, String> attributes = new HashMap<String, String>();
			for (Iterator<?> j = validator.attributeIterator(); j.hasNext();) {
				Attribute attribute = (Attribute) j.next();
				if (!ATTR_TAG.equals(attribute.getName()))
					attributes.put(attribute.getName(), attribute.getValue());
			}
			customValidators.put(validator.attributeValue(ATTR_TAG), attributes);
		}
	}

	/**
	 * @return the element this description was read from
	 */
	public Element getDescriptionElement() {
		return descriptionElement;
	}

	public String getKey() {
		return key;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getPhylum() {
		return phylum;
	}

	public String getFormat() {
		return format;
	}

	public String getCardinality() {
		return cardinality;
	}

	/**
	 * @return the schema ids a dataset of this input may have; empty when any will do
	 */
	public List<String> getTypes() {
		return types;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * @return the tag or id of the widget builder asked for, or null
	 */
	public String getWidgetBuilder() {
		return widgetBuilder;
	}

	/**
	 * @return the key of the input this one depends on, or null
	 */
	public String getDependency() {
		return dependency;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the default value: the first child of the default element, deserialized (see
	 *         AnalysisParameterSerializer), or null when there is none
	 */
	public Object getDefault() {
		Element defaultElement = descriptionElement.element(TAG_DEFAULT);
		if (defaultElement == null || defaultElement.elements().isEmpty())
			return null;
		return AnalysisParameterSerializer.deserialize((Element) defaultElement.elements().get(0));
	}

	/**
	 * @return the values other inputs must have for this one to show, keyed by their keys
	 */
	public Map<String, String> getShowValues() {
		return showValues;
	}

	/**
	 * @return whether the input shows only when other inputs have given values
	 */
	public boolean isSometimesHidden() {
		return !showValues.isEmpty();
	}

	/**
	 * @return the attributes of each extra validator, keyed by the validator's tag
	 */
	public Map<String, Map<String, String>> getCustomValidators() {
		return customValidators;
	}

	/**
	 * @return whether the input reaches the task in the input map rather than as its own attribute
	 */
	public boolean isMap() {
		return isMap;
	}

	public void setIsMap(boolean isMap) {
		this.isMap = isMap;
	}

	public String toString() {
		return "[Parameter Description: " + key + "]";
	}
}
