/* Stand-in for GeoTools 2.4's org.geotools.geometry.DirectPosition2D, written from this program's callers. */
package org.geotools.geometry;

import java.awt.geom.Point2D;

import org.opengis.geometry.DirectPosition;

/**
 * A two-dimensional position that is also a Java2D point.
 */
public class DirectPosition2D extends Point2D.Double implements DirectPosition {

	private static final long serialVersionUID = 1L;

	public DirectPosition2D(double x, double y) {
		super(x, y);
	}

	public int getDimension() {
		return 2;
	}

	public double[] getCoordinates() {
		return new double[] { x, y };
	}

	public double getOrdinate(int dimension) {
		switch (dimension) {
		case 0:
			return x;
		case 1:
			return y;
		default:
			throw new IndexOutOfBoundsException("Dimension " + dimension);
		}
	}
}
