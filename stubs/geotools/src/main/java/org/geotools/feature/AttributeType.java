/* Stand-in for GeoTools 2.4's org.geotools.feature.AttributeType, written from this program's callers. */
package org.geotools.feature;

import org.opengis.filter.Filter;

/**
 * Describes one attribute of a feature type: its name, value class, whether it may be null and
 * the restriction its values meet.
 */
public interface AttributeType {

	String getName();

	/**
	 * The same as getName.
	 */
	String getLocalName();

	Class getBinding();

	/**
	 * The same as getBinding.
	 */
	Class getType();

	boolean isNillable();

	/**
	 * The filter each value must pass; Filter.INCLUDE when there is none.
	 */
	Filter getRestriction();

	/**
	 * Converts a value to this attribute's class where it can.
	 */
	Object parse(Object value) throws IllegalArgumentException;

	/**
	 * Throws IllegalArgumentException when the value does not fit this attribute.
	 */
	void validate(Object value) throws IllegalArgumentException;

	Object createDefaultValue();
}
