/* Stand-in for GeoTools 2.4's org.geotools.coverage.grid.GridGeometry2D, written from this program's callers. */
package org.geotools.coverage.grid;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import org.geotools.referencing.operation.AbstractTransform;
import org.opengis.coverage.grid.GridGeometry;
import org.opengis.referencing.operation.MathTransform;

/**
 * A grid of columns and rows laid over a rectangle of coordinates, row 0 at the top (maximum y).
 */
public class GridGeometry2D implements GridGeometry {

	private final Rectangle gridRange;
	private final Rectangle2D envelope;

	public GridGeometry2D(Rectangle gridRange, Rectangle2D envelope) {
		this.gridRange = new Rectangle(gridRange);
		this.envelope = (Rectangle2D) envelope.clone();
	}

	public Rectangle getGridRange2D() {
		return new Rectangle(gridRange);
	}

	public MathTransform getGridToCoordinateSystem() {
		final double dx = envelope.getWidth() / gridRange.width;
		final double dy = envelope.getHeight() / gridRange.height;
		return new AbstractTransform() {
			public boolean isIdentity() {
				return false;
			}

			protected void transform(double[] pt) {
				pt[0] = envelope.getMinX() + (pt[0] - gridRange.x + 0.5) * dx;
				pt[1] = envelope.getMaxY() - (pt[1] - gridRange.y + 0.5) * dy;
			}
		};
	}
}
