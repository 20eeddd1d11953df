/* Part of the stand-in for GeoTools 2.4's org.geotools.styling (what its symbolizers share), written from this program's callers. */
package org.geotools.styling;

public abstract class AbstractSymbolizer implements Symbolizer {

	private String geometryPropertyName;

	public String getGeometryPropertyName() {
		return geometryPropertyName;
	}

	public void setGeometryPropertyName(String name) {
		this.geometryPropertyName = name;
	}
}
