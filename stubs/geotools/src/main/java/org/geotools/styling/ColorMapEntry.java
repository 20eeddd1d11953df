/* Stand-in for GeoTools 2.4's org.geotools.styling.ColorMapEntry, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * A quantity with its colour, opacity and label.
 */
public interface ColorMapEntry {

	String getLabel();

	void setLabel(String label);

	Expression getColor();

	void setColor(Expression color);

	Expression getOpacity();

	void setOpacity(Expression opacity);

	Expression getQuantity();

	void setQuantity(Expression quantity);
}
