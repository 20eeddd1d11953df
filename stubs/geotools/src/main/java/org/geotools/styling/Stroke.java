/* Stand-in for GeoTools 2.4's org.geotools.styling.Stroke, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * A line: a colour ("#RRGGBB"), a width in pixels and an opacity from 0 to 1.
 */
public interface Stroke {

	Expression getColor();

	void setColor(Expression color);

	Expression getWidth();

	void setWidth(Expression width);

	Expression getOpacity();

	void setOpacity(Expression opacity);
}
