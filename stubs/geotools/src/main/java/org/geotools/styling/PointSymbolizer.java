/* Stand-in for GeoTools 2.4's org.geotools.styling.PointSymbolizer, written from this program's callers. */
package org.geotools.styling;

/**
 * Draws a graphic at each point.
 */
public interface PointSymbolizer extends Symbolizer {

	Graphic getGraphic();

	void setGraphic(Graphic graphic);
}
