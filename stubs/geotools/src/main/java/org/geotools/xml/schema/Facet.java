/* Stand-in for GeoTools 2.4's org.geotools.xml.schema.Facet, written from this program's callers. */
package org.geotools.xml.schema;

/**
 * A restriction facet, such as one enumerated value or a maximum length.
 */
public interface Facet {

	/** The facet's element name: "enumeration", "maxLength" and so on. */
	String getFacetType();

	String getValue();
}
