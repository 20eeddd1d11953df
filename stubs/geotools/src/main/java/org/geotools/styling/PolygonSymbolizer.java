/* Stand-in for GeoTools 2.4's org.geotools.styling.PolygonSymbolizer, written from this program's callers. */
package org.geotools.styling;

/**
 * Fills polygons and draws their outlines; either may be null.
 */
public interface PolygonSymbolizer extends Symbolizer {

	Fill getFill();

	void setFill(Fill fill);

	Stroke getStroke();

	void setStroke(Stroke stroke);
}
