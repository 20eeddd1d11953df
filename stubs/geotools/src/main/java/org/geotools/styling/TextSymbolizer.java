/* Stand-in for GeoTools 2.4's org.geotools.styling.TextSymbolizer, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * Draws a label.
 */
public interface TextSymbolizer extends Symbolizer {

	Expression getLabel();

	void setLabel(Expression label);

	Fill getFill();

	void setFill(Fill fill);
}
