/* Stand-in for GeoTools 2.4's org.geotools.styling.Mark, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * A named shape ("square", "circle", "triangle", "star", "cross", "x") with a fill and a stroke.
 */
public interface Mark {

	Expression getWellKnownName();

	void setWellKnownName(Expression name);

	Fill getFill();

	void setFill(Fill fill);

	Stroke getStroke();

	void setStroke(Stroke stroke);

	Expression getSize();

	void setSize(Expression size);
}
