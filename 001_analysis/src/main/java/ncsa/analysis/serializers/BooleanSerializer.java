/*
 * Writes a Boolean, or a String taken as it is, as a value element typed boolean, and reads one
 * back by parsing its text.
 */
package ncsa.analysis.serializers;

import ncsa.gis.types.AnalysisParameterSerializer;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class BooleanSerializer extends AnalysisParameterSerializer {

	private static final String TAG_VALUE = "value";
	private static final String TAG_TYPE = "type";

	private static final String BOOLEAN = "boolean";

	
	public Element valueAsElement(boolean detailed, String key, Object value) {
		if(value instanceof Boolean) {
			Element parent = new DefaultElement(TAG_VALUE);
			parent.addText(value.toString());
			parent.addAttribute(TAG_TYPE, BOOLEAN);
			return parent;
		} else if(value instanceof String) {
			Element parent = new DefaultElement(TAG_VALUE);
			parent.addText(value.toString());
			parent.addAttribute(TAG_TYPE, BOOLEAN);
			return parent;
		}
		return null;
	}

	@Override
	public Object valueFromElement(Element element) {
		if(element == null) {
			return null;
		}
		String value = element.getText();
		// Boolean.parseBoolean yields true only for "true" in any case, so "TRUE" gives true while
		// "yes" or empty text gives false.
		return Boolean.parseBoolean(value);
	}

}
