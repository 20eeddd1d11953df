/* Stand-in for GeoTools 2.4's org.geotools.xml.schema.Element, written from this program's callers. */
package org.geotools.xml.schema;

/**
 * An element declaration.
 */
public interface Element {

	String getName();

	Type getType();

	int getMinOccurs();

	boolean isNillable();
}
