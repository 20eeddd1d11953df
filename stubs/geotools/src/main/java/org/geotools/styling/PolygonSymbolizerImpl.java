/* Stand-in for GeoTools 2.4's org.geotools.styling.PolygonSymbolizerImpl, written from this program's callers. */
package org.geotools.styling;

public class PolygonSymbolizerImpl extends AbstractSymbolizer implements PolygonSymbolizer {

	private Fill fill;
	private Stroke stroke;

	public Fill getFill() {
		return fill;
	}

	public void setFill(Fill fill) {
		this.fill = fill;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}
}
