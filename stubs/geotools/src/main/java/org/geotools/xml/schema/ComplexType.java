/* Stand-in for GeoTools 2.4's org.geotools.xml.schema.ComplexType, written from this program's callers. */
package org.geotools.xml.schema;

/**
 * A complex type: the elements of its content, in order.
 */
public interface ComplexType extends Type {

	Element[] getChildElements();

	/** The child element with this name, or null. */
	Element findChildElement(String name);
}
