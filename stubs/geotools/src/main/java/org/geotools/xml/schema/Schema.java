/* Stand-in for GeoTools 2.4's org.geotools.xml.schema.Schema, written from this program's callers. */
package org.geotools.xml.schema;

/**
 * An XML schema: its named complex types.
 */
public interface Schema {

	ComplexType[] getComplexTypes();
}
