/* Stand-in for GeoAPI 2.1's org.opengis.parameter.GeneralParameterValue, written from this program's callers. */
package org.opengis.parameter;

/**
 * A parameter value or a group of them.
 */
public interface GeneralParameterValue {

	ParameterDescriptor getDescriptor();
}
