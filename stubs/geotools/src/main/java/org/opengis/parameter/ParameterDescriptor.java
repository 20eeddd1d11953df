/* Stand-in for GeoAPI 2.1's org.opengis.parameter.ParameterDescriptor, written from this program's callers. */
package org.opengis.parameter;

/**
 * Describes a parameter: its name, the class of its values and its default.
 */
public interface ParameterDescriptor {

	String getName();

	Class getValueClass();

	Object getDefaultValue();
}
