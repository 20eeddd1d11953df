/* Stand-in for GeoTools 2.4's org.geotools.geometry.Envelope2D, written from this program's callers. */
package org.geotools.geometry;

import java.awt.geom.Rectangle2D;

import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A two-dimensional envelope that is also a Java2D rectangle: an origin plus a width and height.
 */
public class Envelope2D extends Rectangle2D.Double implements Envelope {

	private static final long serialVersionUID = 1L;

	private final CoordinateReferenceSystem crs;

	public Envelope2D(CoordinateReferenceSystem crs, double x, double y, double width, double height) {
		super(x, y, width, height);
		this.crs = crs;
	}

	public int getDimension() {
		return 2;
	}

	public double getMinimum(int dimension) {
		return dimension == 0 ? getMinX() : getMinY();
	}

	public double getMaximum(int dimension) {
		return dimension == 0 ? getMaxX() : getMaxY();
	}

	public double getLength(int dimension) {
		return dimension == 0 ? getWidth() : getHeight();
	}

	public DirectPosition getLowerCorner() {
		return new DirectPosition2D(getMinX(), getMinY());
	}

	public DirectPosition getUpperCorner() {
		return new DirectPosition2D(getMaxX(), getMaxY());
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}
}
