/* Stand-in for GeoAPI 2.1's org.opengis.parameter.ParameterValue, written from this program's callers. */
package org.opengis.parameter;

/**
 * The value of one parameter.
 */
public interface ParameterValue extends GeneralParameterValue {

	Object getValue();

	void setValue(Object value);

	void setValue(boolean value);
}
