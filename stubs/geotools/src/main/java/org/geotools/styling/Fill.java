/* Stand-in for GeoTools 2.4's org.geotools.styling.Fill, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * An area fill: a colour ("#RRGGBB") and an opacity from 0 to 1.
 */
public interface Fill {

	Expression getColor();

	void setColor(Expression color);

	Expression getOpacity();

	void setOpacity(Expression opacity);
}
