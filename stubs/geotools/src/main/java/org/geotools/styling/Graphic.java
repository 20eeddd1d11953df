/* Stand-in for GeoTools 2.4's org.geotools.styling.Graphic, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * The symbol drawn at a point: marks, a size in pixels and an opacity.
 */
public interface Graphic {

	Mark[] getMarks();

	void setMarks(Mark[] marks);

	Expression getSize();

	void setSize(Expression size);

	Expression getOpacity();

	void setOpacity(Expression opacity);
}
