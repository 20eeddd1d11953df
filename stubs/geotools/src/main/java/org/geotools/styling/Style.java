/* Stand-in for GeoTools 2.4's org.geotools.styling.Style, written from this program's callers. */
package org.geotools.styling;

/**
 * A named style: feature type styles, drawn in order.
 */
public interface Style {

	String getName();

	void setName(String name);

	String getTitle();

	void setTitle(String title);

	FeatureTypeStyle[] getFeatureTypeStyles();

	void setFeatureTypeStyles(FeatureTypeStyle[] styles);

	void addFeatureTypeStyle(FeatureTypeStyle style);
}
