/* Stand-in for GeoTools 2.4's org.geotools.styling.GraphicImpl, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class GraphicImpl implements Graphic {

	private Mark[] marks = new Mark[0];
	private Expression size;
	private Expression opacity;

	public Mark[] getMarks() {
		return marks.clone();
	}

	public void setMarks(Mark[] marks) {
		this.marks = marks.clone();
	}

	public Expression getSize() {
		return size;
	}

	public void setSize(Expression size) {
		this.size = size;
	}

	public Expression getOpacity() {
		return opacity;
	}

	public void setOpacity(Expression opacity) {
		this.opacity = opacity;
	}
}
