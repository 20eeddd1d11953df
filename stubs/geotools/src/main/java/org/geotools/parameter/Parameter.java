/* Stand-in for GeoTools 2.4's org.geotools.parameter.Parameter, written from this program's callers. */
package org.geotools.parameter;

import org.opengis.parameter.ParameterDescriptor;
import org.opengis.parameter.ParameterValue;

/**
 * The value of one parameter, checked against its descriptor's value class.
 */
public class Parameter implements ParameterValue {

	private final ParameterDescriptor descriptor;
	private Object value;

	public Parameter(ParameterDescriptor descriptor) {
		this.descriptor = descriptor;
		this.value = descriptor.getDefaultValue();
	}

	public ParameterDescriptor getDescriptor() {
		return descriptor;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		if (value != null && !descriptor.getValueClass().isInstance(value)) {
			throw new IllegalArgumentException("Parameter " + descriptor.getName() + " takes a "
					+ descriptor.getValueClass().getName() + ", not a " + value.getClass().getName());
		}
		this.value = value;
	}

	public void setValue(boolean value) {
		setValue(Boolean.valueOf(value));
	}
}
