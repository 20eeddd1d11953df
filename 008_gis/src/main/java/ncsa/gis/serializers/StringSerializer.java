/*
 * Converts a parameter value into a "value" XML element holding the XML-escaped text of its
 * toString(), and reads such an element back by unescaping its text. This lets values containing
 * markup characters round-trip as plain strings.
 */
package ncsa.gis.serializers;

import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Serialize a String object to/from an XML element.
 *
 */
public class StringSerializer extends AnalysisParameterSerializer {
    public static final String VALUE            = "value";
    
    @Override
    public Element valueAsElement(
            boolean parentHasType, String parameterName, Object value)
    {
        Element element = new DefaultElement(VALUE);
        // A null value leaves the element with no text at all.
        if (value != null) {
            element.addText(StringEscapeUtils.escapeXml(value.toString()));
        }
        return element;
    }

    @Override
    public Object valueFromElement(Element element) {
        return StringEscapeUtils.unescapeXml(element.getText());
    }
}
