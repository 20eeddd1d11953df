/* Stand-in for GeoTools 2.4's org.geotools.styling.Symbolizer, written from this program's callers. */
package org.geotools.styling;

/**
 * How a feature is drawn.
 */
public interface Symbolizer {

	/** The geometry attribute drawn, or null for the feature's default geometry. */
	String getGeometryPropertyName();

	void setGeometryPropertyName(String name);
}
