/* Stand-in for GeoTools 2.4's org.geotools.styling.MarkImpl, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class MarkImpl implements Mark {

	private Expression wellKnownName;
	private Fill fill;
	private Stroke stroke;
	private Expression size;

	public Expression getWellKnownName() {
		return wellKnownName;
	}

	public void setWellKnownName(Expression name) {
		this.wellKnownName = name;
	}

	public Fill getFill() {
		return fill;
	}

	public void setFill(Fill fill) {
		this.fill = fill;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	public Expression getSize() {
		return size;
	}

	public void setSize(Expression size) {
		this.size = size;
	}
}
