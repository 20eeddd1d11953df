/* Stand-in for GeoTools 2.4's org.geotools.parameter.ParameterGroup, written from this program's callers. */
package org.geotools.parameter;

import java.util.ArrayList;
import java.util.List;

import org.opengis.parameter.GeneralParameterValue;
import org.opengis.parameter.ParameterDescriptor;
import org.opengis.parameter.ParameterValue;
import org.opengis.parameter.ParameterValueGroup;

/**
 * A named group of parameter values.
 */
public class ParameterGroup implements ParameterValueGroup {

	private final ParameterDescriptor descriptor;
	private final List<GeneralParameterValue> values = new ArrayList<GeneralParameterValue>();

	public ParameterGroup(String name, ParameterValue... values) {
		this.descriptor = new DefaultParameterDescriptor(name, ParameterValueGroup.class, null);
		for (ParameterValue v : values) {
			this.values.add(v);
		}
	}

	public ParameterDescriptor getDescriptor() {
		return descriptor;
	}

	public ParameterValue parameter(String name) {
		for (GeneralParameterValue v : values) {
			if (v instanceof ParameterValue && v.getDescriptor().getName().equalsIgnoreCase(name)) {
				return (ParameterValue) v;
			}
		}
		// A missing name throws a plain IllegalArgumentException here, where GeoTools throws
		// ParameterNotFoundException, a subclass of it.
		throw new IllegalArgumentException("No parameter " + name + " in " + descriptor.getName());
	}

	public List<GeneralParameterValue> values() {
		return values;
	}
}
