/*
 * Holds a renderer id and string properties and converts them to and from a dom4j element.
 * asElement writes the id as an attribute and each property as a child of a props element;
 * initializeFromElement reads both back, merging properties into the current map.
 */
package ncsa.gis.types;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.tools.common.UserFacing;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Renderer id and renderer properties.
 */
public class RendererState implements UserFacing {

	static private final String TAG_RENDERER = "RENDERER-ID";
	static private final String TAG_PROPS = "RENDERER-PROPS";

	public final static String TAG_SELF = "RENDERER-STATE";
	
	private String rendererId;
	
	private Map<String,String> properties = new HashMap<String, String>();
             
    public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
	
	public String getProperty(String key) {
		return properties.get(key);
	}
	
	public void setProperty(String key, String value) {
		this.properties.put(key, value);
	}

	public String getRendererId() {
		return rendererId;
	}

	public void setRendererId(String rendererId) {
		this.rendererId = rendererId;
	}

	/**
	 * Get the Element for this object, can be encoded to XML.
	 */
	public Element asElement() {
		Element e = new DefaultElement(TAG_SELF);
		
		// The attribute is written only when an id is set, so reading back leaves rendererId
		// unchanged if it is absent.
		if (rendererId != null) {
			e.addAttribute(TAG_RENDERER, rendererId);
		}

		// add properties elements
		Element propsElement = e.addElement(TAG_PROPS);
		for (String k : properties.keySet()) {
			String v = properties.get(k);
			// Each key becomes an element name, so a key must be a valid XML name or building the
			// element fails.
			propsElement.addElement(k).setText(v);
		}

		return e;
	}

   /**
	* Init this object from a given XML element.
	 *
	 * @param e
	 */
	public void initializeFromElement(Element e) {
		if (e.attribute(TAG_RENDERER) != null) {
			rendererId = e.attribute(TAG_RENDERER).getValue();
		}
		
		// parse each property
		
		for (Element elm : (List<Element>) (List) e.element(TAG_PROPS).elements()) {
			// Keys come from element names, mirroring asElement; existing entries not in the
			// element are kept.
			String key = elm.getName();
			String value = elm.getText();
			properties.put(key, value);
		}
	}

}
