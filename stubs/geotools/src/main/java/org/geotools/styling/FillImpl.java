/* Stand-in for GeoTools 2.4's org.geotools.styling.FillImpl, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class FillImpl implements Fill {

	private Expression color;
	private Expression opacity;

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
}
