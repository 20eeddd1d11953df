/* Stand-in for GeoTools 2.4's org.geotools.feature.SimpleFeature, written from this program's callers. */
package org.geotools.feature;

/**
 * A feature whose values can be set all at once.
 */
public interface SimpleFeature extends Feature {

	/**
	 * Sets the values in attribute order.
	 */
	void setAttributes(Object[] attributes) throws IllegalAttributeException;
}
