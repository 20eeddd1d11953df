package ncsa.gis.report.elements;

import java.awt.Color;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Report element that has a color to associate with its visual representation
 * in the document.
 * 
 *
 */
public abstract class ColoredReportElement extends PageRepeatableReportElement {

	/**
	 * Primary color of the text, lines, background or other obvious collor of the element.
	 */
	Color color = new Color(0, 109, 160);

	public static final String PROPERTY_COLOR = "color";

	public ColoredReportElement() {
		super();
	}

	@Override
	public Element asXmlElement() {
		// This builds a fresh element without calling the superclass version, and subclasses
		// rename it.
		final Element ret = new DefaultElement("colored-report-element");
		
		//serialize the color
		serializeColor(ret, color, PROPERTY_COLOR);		
		
		return ret;
	}

	@Override
	public void initializeFromXmlElement(Element savedSelf) {		
		// The saved element must contain the color child, or this throws.
		color = deserializeColor(savedSelf, PROPERTY_COLOR);
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(Color color) {
		Color old = this.color;
		this.color = color;
		firePropertyChange(PROPERTY_COLOR, old, color);
	}
	
	public static void serializeColor(Element me, Color color, String propertyName){
		Element tmp = me.addElement(propertyName);
		// Only red, green and blue are saved, so alpha is lost. The default color saves r="0"
		// g="109" b="160".
		tmp.addAttribute("r", Integer.toString(color.getRed()));
		tmp.addAttribute("g", Integer.toString(color.getGreen()));
		tmp.addAttribute("b", Integer.toString(color.getBlue()));	
	}
	
	public static Color deserializeColor(Element me, String elementName){
		Element tmp = me.element(elementName);
		final int r = Integer.parseInt(tmp.attributeValue("r"));
		final int g = Integer.parseInt(tmp.attributeValue("g"));
		final int b = Integer.parseInt(tmp.attributeValue("b"));		
		// Restored colors are always opaque.
		return new Color(r, g, b); 
	}
}
