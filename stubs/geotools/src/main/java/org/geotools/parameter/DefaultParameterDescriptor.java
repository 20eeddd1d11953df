/* Stand-in for GeoTools 2.4's org.geotools.parameter.DefaultParameterDescriptor, written from this program's callers. */
package org.geotools.parameter;

import org.opengis.parameter.ParameterDescriptor;

/**
 * A parameter's name, value class and default value.
 */
public class DefaultParameterDescriptor implements ParameterDescriptor {

	private final String name;
	private final Class valueClass;
	private final Object defaultValue;

	public DefaultParameterDescriptor(String name, Class valueClass, Object defaultValue) {
		this.name = name;
		this.valueClass = valueClass;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public Class getValueClass() {
		return valueClass;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	/** A new value of this parameter, set to the default. */
	public Parameter createValue() {
		return new Parameter(this);
	}

	public String toString() {
		return name;
	}
}
