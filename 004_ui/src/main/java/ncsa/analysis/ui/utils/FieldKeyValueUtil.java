package ncsa.analysis.ui.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.ParameterNode;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.tablemodels.ITabular;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Utility class for dealing with complex values in ncsa dom types. Useful for dealing with Field Key/Value pairs.  For example,
 * using the following key and value pairs in the UI to specify your data sets, along with a target key field, in the ncsa dom type:
 * <pre>
 *    &lt;field-keys type="string" label="Field keys" description="The available field keys to map to target keys for source datasets" selected="STATION_ID,Year,WC_FJ,WC_FJ_AVE">
 *         &lt;keys source="parameter" sourcekey="source datasets" sourcetype="numeric-fields"></keys>             
 *     &lt;/field-keys>
 *     &lt;field-values type="string" label="Field values" description="The available field values for the target keys for source datasets" selected="WC_FJMAX">
 *         &lt;values source="parameter" sourcekey="source datasets" sourcetype="numeric-fields"></values>                
 *     &lt;/field-values>
 *     &lt;field-target type="string" label="Target key field" description="The target key field to use when summarizing Keys/Values ">
 *             &lt;values source="values">
 *                 &lt;value>Year&lt;/value>
 *                 &lt;value default='true'>STATION_ID&lt;/value>                    
 *             &lt;/values>               
 *         &lt;/field-target>          
 * </pre>
 * 
 * user can specify different forms of keys/values ("source" attribute):
 * <ol>
 * <li>keys can be specified on the "source" attribute of the "keys" node, which can have values of:
 * <ul>
 * <li>"parameter" (based on a named parameter)</li>
 * <li>it's currently the only value possible</li.
 * </ul>
 * </li>
 * <li>values can be specified on the "source" attribute of the "values" ndoe; which can have values of:
 * <ul>
 * <li>"values" (statically specified on the "value" node) </li>
 * <li>"parameter" (based on a named parameter)</li>
 * </ul>
 * <ol>
 * 
 * where 
 * <ul>
 * <li>"sourcekey" attribute contains the key, or name, for the parameter to check. This must be the same
 * as the "key" attrribute for the parameter. The source key must be a dataset that is ITabular for the
 * key field and value field listings. If the source key is a ctable or dataset, only ITabular ones
 * can play as source for the values</li>.
 * <li>"sourcetype" tag indicates what content to use from the ITabular dataset.
 * <ul>
 * <li>numeric-fields for the numeric field ids</li>
 * <li>fields, or any other value, for all field ids</li>
 * </ul>
 * </li>
 * <li>"default" attribute is supported on values"value" tags.  But it is not advised to be used with parameter specified values.</li>"
 * 
 * 
 *
 */
public class FieldKeyValueUtil {

	private final Logger logger = Logger.getLogger(FieldKeyValueUtil.class);
	private String TAG_KEYS = "keys";
	private String TAG_VALUES = "values";
	private String TAG_VALUE = "value";
	
	private String ATTRIB_SOURCE = "source";
	private String ATTRIB_SOURCE_KEY = "sourcekey";
	private String ATTRIB_SOURCE_TYPE = "sourcetype";
	private String ATTRIB_DEFAULT = "default";
	private String VALUE_TRUE = "true";
	
	
	
	
	private String SOURCE_PARAMETER = "parameter";
	private String SOURCE_VALUES = "values";
	
	private String SOURCE_TYPE_FIELDS = "fields";
	private String SOURCE_TYPE_NUMERIC_FIELDS = "numeric-fields";
	


	private ParameterNode parameterNode;
	private String defaultValue;
	
	public FieldKeyValueUtil(ParameterNode parameterNode) {
		this.parameterNode = parameterNode;
	}
	
	public List<String> getKeys() {
		
		List<String> availKeys = null;
		Element parameterEl = parameterNode.getDescription().getDescriptionElement();
		Element el = parameterEl.element(TAG_KEYS);
		String source = el.attributeValue(ATTRIB_SOURCE);
		// The source attribute is compared in lower case, so "Parameter" also matches. Any value
		// other than "parameter" gives an empty key list.
		if(source != null && SOURCE_PARAMETER.equals(source.toLowerCase())) {
			availKeys = getByParameter(el);
		} else {
			// all else fails, it's a empty list
			availKeys = new ArrayList<String>(0);
		}
		return availKeys;
	}

	public String[] getKeysArray() {
		List<String> autoKeys = getKeys();
		// The array is sized to the list, so toArray fills this array and returns it.
		return autoKeys.toArray(new String[autoKeys.size()]);
	}
	
	
	/**
	 * Any source type other than numeric fields means all fields are valid.
	 * Or could specify just the available numeric fields
	 * 
	 * 
	 * @param sourceEl
	 * @return
	 */
	private List<String> getByParameter(Element sourceEl) {
		// sourcekey names the analysis parameter whose dataset supplies the field ids. sourcetype
		// picks which ids are returned.
		String sourceKey = sourceEl.attributeValue(ATTRIB_SOURCE_KEY);
		String sourceType = sourceEl.attributeValue(ATTRIB_SOURCE_TYPE);
		List<String> autoKeys = null;
		
		// get the associated parameter key (based on the sourceKey)
		Dataset dataset = parameterNode.getAnalysisNode().getParameter(sourceKey).getDatasetValue();
		// Note: not going to support cTable's at this point.. but if you need to, can add the code to do it
		// for now, a ctable will be interpreted as "empty".
		if (dataset instanceof ITabular ) {
			// Only ITabular datasets list fields. Any other dataset, including a null one, falls
			// to the empty list below.
			ITabular tabDataset = (ITabular) dataset;
			// "numeric-fields" gives only numeric field ids. "fields", and any unrecognised type
			// after a debug log, gives all field ids. The match ignores case.
			if (sourceType != null && SOURCE_TYPE_NUMERIC_FIELDS.equals(sourceType.toLowerCase())) {
				autoKeys = tabDataset.getTableDataModel().getNumericFieldIds();
			} else {
				if (sourceType != null && !SOURCE_TYPE_FIELDS.equals(sourceType.toLowerCase())) {
					logger.debug("Currently, only source type of 'fields' or 'numeric-fields' is supported...defaulting to using fields source type ");
				}
				autoKeys = tabDataset.getTableDataModel().getFieldIds();
			}
		} else {
			autoKeys = new ArrayList<String>(0);
		}
		return autoKeys;
	}

	
	/**
	 * The values can be specified either in the parameter values list or keyed
	 * off the parameterKey
	 * 
	 * 
	 * @return list of values
	 */
	public List<String> getValues() {
		List<String> values = null;
		Element parameterEl = parameterNode.getDescription().getDescriptionElement();
		// Without a values element there is nothing to offer, so the result is an empty list.
		Element valuesEl = parameterEl.element(TAG_VALUES);
		if (valuesEl != null) {
			String source = valuesEl.attributeValue(ATTRIB_SOURCE);
			// to make sure this is lowercase
			if(source != null) {
				source = source.toLowerCase();
			}
			// A missing source attribute counts as "values", meaning the static value children are
			// used.
			if (source == null || SOURCE_VALUES.equals(source)) {
				values = getChoicesByValues();
			} else if (SOURCE_PARAMETER.equals(source)) {
				values = getByParameter(valuesEl);
			} else {
				// An unknown source gives an empty list rather than an error.
				values = new ArrayList<String>(0);
			}
		} else {
			values = new ArrayList<String>(0);
		}
		return values;
	}
	
	
	public String[] getValuesArray() {
		List<String> autoValues = getValues();
		return autoValues.toArray(new String[autoValues.size()]);
	}
	
	
	private List<String> getChoicesByValues() {
		// collect the choices from the value elements
		Element uiElement = parameterNode.getDescription().getDescriptionElement();
		Element chElement = uiElement.element(TAG_VALUES);
		// The raw list from elements() is cast to Element item by item below.
		List chKeyEls = chElement.elements(TAG_VALUE);
		List<String> choices = new LinkedList<String>();
		// indicate that default is not known
		defaultValue = null;
		for(int i = 0; i < chKeyEls.size(); i++) {
			Element el = (Element) chKeyEls.get(i);
			// Surrounding whitespace is trimmed, so "<value> Year </value>" yields "Year".
			String val = el.getTextTrim();
			String defaultAttribVal = el.attributeValue(ATTRIB_DEFAULT);
			// The default attribute matches "true" ignoring case. If several values are marked,
			// the last one wins.
			if(defaultAttribVal != null && VALUE_TRUE.equals(defaultAttribVal.toLowerCase())) {
				defaultValue = val;
			}
			choices.add(val);
		}
		if (choices.size() == 0) {
			logger.error("No choices have been specified for the string map list...may get unexpected results");
			// With no value elements, a new empty ArrayList is returned instead of the LinkedList.
			return  new ArrayList<String>(0);
		}
		return choices;
	}
	
	public String getDefaultValue() {
		// call getValues to populate (possibly) defaultValue.
		// This will cause defaultValue to get set.
		if(defaultValue == null) {
			getValues();
		}
		return defaultValue;
	}
	
}
