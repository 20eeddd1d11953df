/* Stand-in for GeoTools 2.4's org.geotools.styling.LineSymbolizer, written from this program's callers. */
package org.geotools.styling;

/**
 * Draws lines with a stroke.
 */
public interface LineSymbolizer extends Symbolizer {

	Stroke getStroke();

	void setStroke(Stroke stroke);
}
