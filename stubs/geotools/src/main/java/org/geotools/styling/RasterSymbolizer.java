/* Stand-in for GeoTools 2.4's org.geotools.styling.RasterSymbolizer, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * Colours the cells of a grid coverage.
 */
public interface RasterSymbolizer extends Symbolizer {

	Expression getOpacity();

	void setOpacity(Expression opacity);

	ChannelSelection getChannelSelection();

	void setChannelSelection(ChannelSelection channelSelection);

	ColorMap getColorMap();

	void setColorMap(ColorMap colorMap);

	void setShadedRelief(ShadedRelief shadedRelief);
}
