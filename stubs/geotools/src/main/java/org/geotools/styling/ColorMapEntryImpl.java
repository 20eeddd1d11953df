/* Stand-in for GeoTools 2.4's org.geotools.styling.ColorMapEntryImpl, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class ColorMapEntryImpl implements ColorMapEntry {

	private String label;
	private Expression color;
	private Expression opacity;
	private Expression quantity;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Expression getColor() {
		return color;
	}

	public void setColor(Expression color) {
		this.color = color;
	}

	public Expression getOpacity() {
		return opacity;
	}

	public void setOpacity(Expression opacity) {
		this.opacity = opacity;
	}

	public Expression getQuantity() {
		return quantity;
	}

	public void setQuantity(Expression quantity) {
		this.quantity = quantity;
	}
}
