/* Stand-in for GeoTools 2.4's org.geotools.xml.schema.SimpleType, written from this program's callers. */
package org.geotools.xml.schema;

/**
 * A simple type, derived from its base by union, list or restriction.
 */
public interface SimpleType extends Type {

	int UNION = 1;
	int LIST = 2;
	int RESTRICTION = 4;

	/** How the type is derived: UNION, LIST or RESTRICTION. */
	int getChildType();

	/** The restriction's facets, such as its enumerated values. */
	Facet[] getFacets();
}
