/* Stand-in for GeoTools 2.4's org.geotools.styling.TextSymbolizerImpl, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class TextSymbolizerImpl extends AbstractSymbolizer implements TextSymbolizer {

	private Expression label;
	private Fill fill;

	public Expression getLabel() {
		return label;
	}

	public void setLabel(Expression label) {
		this.label = label;
	}

	public Fill getFill() {
		return fill;
	}

	public void setFill(Fill fill) {
		this.fill = fill;
	}
}
