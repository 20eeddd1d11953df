/* Stand-in for GeoTools 2.4's org.geotools.styling.StrokeImpl, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * Unlike GeoTools, this stroke holds no dash array, line join, line cap or graphic stroke.
 */
public class StrokeImpl implements Stroke {

	private Expression color;
	private Expression width;
	private Expression opacity;

	public Expression getColor() {
		return color;
	}

	public void setColor(Expression color) {
		this.color = color;
	}

	public Expression getWidth() {
		return width;
	}

	public void setWidth(Expression width) {
		this.width = width;
	}

	public Expression getOpacity() {
		return opacity;
	}

	public void setOpacity(Expression opacity) {
		this.opacity = opacity;
	}
}
