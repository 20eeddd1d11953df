/* Stand-in for GeoTools 2.4's org.geotools.styling.RasterSymbolizerImpl, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class RasterSymbolizerImpl extends AbstractSymbolizer implements RasterSymbolizer {

	private Expression opacity;
	private ChannelSelection channelSelection;
	private ColorMap colorMap;
	/**
	 * The relief is stored, but unlike GeoTools this stub has no getShadedRelief, so it cannot be
	 * read back.
	 */
	private ShadedRelief shadedRelief;

	public Expression getOpacity() {
		return opacity;
	}

	public void setOpacity(Expression opacity) {
		this.opacity = opacity;
	}

	public ChannelSelection getChannelSelection() {
		return channelSelection;
	}

	public void setChannelSelection(ChannelSelection channelSelection) {
		this.channelSelection = channelSelection;
	}

	public ColorMap getColorMap() {
		return colorMap;
	}

	public void setColorMap(ColorMap colorMap) {
		this.colorMap = colorMap;
	}

	public void setShadedRelief(ShadedRelief shadedRelief) {
		this.shadedRelief = shadedRelief;
	}
}
