/* Stand-in for GeoTools 2.4's org.geotools.styling.PointSymbolizerImpl, written from this program's callers. */
package org.geotools.styling;

public class PointSymbolizerImpl extends AbstractSymbolizer implements PointSymbolizer {

	private Graphic graphic;

	public Graphic getGraphic() {
		return graphic;
	}

	public void setGraphic(Graphic graphic) {
		this.graphic = graphic;
	}
}
