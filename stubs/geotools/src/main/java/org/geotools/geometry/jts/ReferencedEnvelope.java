/* Stand-in for GeoTools 2.4's org.geotools.geometry.jts.ReferencedEnvelope, written from this program's callers. */
package org.geotools.geometry.jts;

import org.geotools.geometry.DirectPosition2D;
import org.geotools.referencing.CRS;
import org.opengis.geometry.DirectPosition;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

import com.vividsolutions.jts.geom.Envelope;

/**
 * A JTS envelope that knows its coordinate reference system.
 */
public class ReferencedEnvelope extends Envelope implements org.opengis.geometry.Envelope {

	private static final long serialVersionUID = 1L;

	private CoordinateReferenceSystem crs;

	public ReferencedEnvelope(Envelope envelope, CoordinateReferenceSystem crs) {
		super(envelope);
		this.crs = crs;
	}

	public ReferencedEnvelope(double x1, double x2, double y1, double y2, CoordinateReferenceSystem crs) {
		super(x1, x2, y1, y2);
		this.crs = crs;
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}

	public int getDimension() {
		return 2;
	}

	/**
	 * Here any dimension but 0 gives the y value, in this method and in getMaximum and getLength;
	 * GeoTools throws IndexOutOfBoundsException for a dimension other than 0 or 1.
	 */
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

	/**
	 * This envelope transformed to targetCRS, as the box around its transformed outline.
	 */
	public ReferencedEnvelope transform(CoordinateReferenceSystem targetCRS, boolean lenient)
			throws TransformException, FactoryException {
		if (crs == null || crs.equals(targetCRS)) {
			return new ReferencedEnvelope(this, targetCRS);
		}
		return new ReferencedEnvelope(JTS.transform(this, CRS.findMathTransform(crs, targetCRS, lenient)), targetCRS);
	}
}
