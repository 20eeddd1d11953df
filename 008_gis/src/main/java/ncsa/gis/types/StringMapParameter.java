package ncsa.gis.types;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Represents a parameter that contains a Map&lt;String,String&gt; value.
 */
public class StringMapParameter extends AnalysisParameter {
	public static final String TAG_SELF = "map-parameter";

	public static final String TAG_MAP = "map-parameter-mapping";
	public static final String TAG_MAP_ITEM = "item";
	public static final String TAG_MAP_ITEM_NAME = "itemName";
	public static final String TAG_MAP_ITEM_VALUE = "itemValue";


	public static final String TAG_EXT_VAL = "StringMapParameter";

	/**
	 * Create a new StringMapParameter with unset value
	 */
	public StringMapParameter() {
		super();
	}

	/**
	 * Create a new StringMapParameter from a given Map's value.
	 */
	public StringMapParameter(Map<String, String> value) {
		super();
		setActualValue(value);
	}

	/**
	 * Set up this parameter to contain actual values.
	 */
	@Override
	public boolean resolve() {
		// A literal map needs no resolving, so this always succeeds.
		return true;
	}

	/**
	 * Set this parameter's value to a given Map&lt;String,String&gt; 
	 */
	public void setActualValue(Map<String, String> value) {		
		// The map is stored as given, not copied.
		this.actualValue = value;
	}

	/**
	 * @return the element representation of this parameter
	 */
	@Override
	public Element asElement() {
		Element e = super.asElement();
		e.setName(TAG_SELF);
		e.addAttribute("analysis-parameter-type", TAG_EXT_VAL);

		// add actual value within value element

		Element mapElm = e.addElement(TAG_MAP);

		// An unset value still writes an empty mapping element. Reading it back yields an empty
		// map, not null.
		if (actualValue != null) {
			Map<String,String> value = (Map<String,String>)actualValue;
			for (String hashKey : value.keySet()) {
				Element elm = mapElm.addElement(TAG_MAP_ITEM);
				elm.addAttribute(TAG_MAP_ITEM_NAME, hashKey);
				elm.addAttribute(TAG_MAP_ITEM_VALUE, value.get(hashKey));
			}
		}
		
		return e;
	}

	/**
	 * @param e The Element to initialize this object from.
	 */
	@Override
	public void initializeFromElement(Element e) {
		super.initializeFromElement(e);

		// fill the map
		Map<String, String> value = new HashMap();
		Element arr = e.element(TAG_MAP);

		// The mapping element is required; asElement always writes it.
		for (Element item : (List<Element>) (List) arr.elements()) {
			// Items with the same name overwrite each other, so the last one wins.
			value.put(item.attributeValue(TAG_MAP_ITEM_NAME), item
					.attributeValue(TAG_MAP_ITEM_VALUE));
		}
		actualValue = value;
	}

	/**
	 * @return whether this object equals another, just based on value.
	 */
	@Override
	public boolean equals(Object o) {
		// With no value set, this is equal to nothing, not even itself.
		if (actualValue == null) {
			return false;
		}
		if (!(o instanceof StringMapParameter)) {			
			return false;
        }
		StringMapParameter smp = (StringMapParameter) o;
		return this.actualValue.equals(smp.getActualValue());
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// An unset value hashes to 0.
		int result = 0;
		if (getActualValue() != null) {
			result += getActualValue().hashCode();			
		}
		return result;
	}

}
