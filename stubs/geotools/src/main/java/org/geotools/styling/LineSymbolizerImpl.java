/* Stand-in for GeoTools 2.4's org.geotools.styling.LineSymbolizerImpl, written from this program's callers. */
package org.geotools.styling;

public class LineSymbolizerImpl extends AbstractSymbolizer implements LineSymbolizer {

	private Stroke stroke;

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}
}
