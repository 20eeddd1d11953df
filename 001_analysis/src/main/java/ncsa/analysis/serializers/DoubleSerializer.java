/*
 * Writes a Double, or a String that parses as one, as a value element typed double, and reads it
 * back with Double.parseDouble.
 */
package ncsa.analysis.serializers;

import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class DoubleSerializer extends AnalysisParameterSerializer {

	private final Logger logger = Logger.getLogger(getClass());
	
	private static final String TAG_VALUE = "value";
	private static final String TAG_TYPE = "type";

	private static final String DOUBLE = "double";

	
	public Element valueAsElement(boolean detailed, String key, Object value) {
		if(value instanceof String) {
			try {
				// A String such as "2.5" becomes the Double 2.5 and is then written by the branch
				// below. Any other non-Double type, such as an Integer, falls through to null.
				value = Double.parseDouble((String)value);
			}
			catch(NumberFormatException e) {
				logger.error("Could not parse value into double");
				return null;
			}
		}
		if(value instanceof Double) {
			Element parent = new DefaultElement(TAG_VALUE);
			parent.addText(value.toString());
			parent.addAttribute(TAG_TYPE, DOUBLE);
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
		// Text that is not a number makes Double.parseDouble throw NumberFormatException.
		return Double.parseDouble(value);
	}

}
