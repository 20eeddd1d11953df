/* Stand-in for GeoAPI 2.1's org.opengis.parameter.ParameterValueGroup, written from this program's callers. */
package org.opengis.parameter;

import java.util.List;

/**
 * A group of parameter values, found by name.
 */
public interface ParameterValueGroup extends GeneralParameterValue {

	/** The value of the parameter with this name; throws IllegalArgumentException if there is none. */
	ParameterValue parameter(String name);

	List<GeneralParameterValue> values();
}
