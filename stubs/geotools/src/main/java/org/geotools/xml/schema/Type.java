/* Stand-in for GeoTools 2.4's org.geotools.xml.schema.Type, written from this program's callers. */
package org.geotools.xml.schema;

/**
 * A schema type: its local name (such as "string" or "PointPropertyType") and the Java class its
 * values map to.
 */
public interface Type {

	String getName();

	Class getInstanceType();
}
