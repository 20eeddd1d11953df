/* Part of the stand-in for GeoTools 2.4's referencing (base of its two-dimensional transforms), written from this program's callers. */
package org.geotools.referencing.operation;

import org.geotools.geometry.DirectPosition2D;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * A two-dimensional transform defined by how it moves one (x, y) pair.
 */
public abstract class AbstractTransform implements MathTransform {

	/** The identity transform. */
	public static final MathTransform IDENTITY = new AbstractTransform() {
		public boolean isIdentity() {
			return true;
		}

		protected void transform(double[] pt) {
		}
	};

	/** Moves pt, an (x, y) pair, in place. */
	protected abstract void transform(double[] pt) throws TransformException;

	public DirectPosition transform(DirectPosition ptSrc, DirectPosition ptDst)
			throws MismatchedDimensionException, TransformException {
		if (ptSrc.getDimension() != 2) {
			throw new MismatchedDimensionException("Expected a 2D position, got " + ptSrc.getDimension() + "D");
		}
		double[] pt = ptSrc.getCoordinates();
		transform(pt);
		if (ptDst instanceof DirectPosition2D) {
			((DirectPosition2D) ptDst).setLocation(pt[0], pt[1]);
			return ptDst;
		}
		return new DirectPosition2D(pt[0], pt[1]);
	}

	public void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts)
			throws TransformException {
		double[] pt = new double[2];
		for (int i = 0; i < numPts; i++) {
			pt[0] = srcPts[srcOff + 2 * i];
			pt[1] = srcPts[srcOff + 2 * i + 1];
			transform(pt);
			dstPts[dstOff + 2 * i] = pt[0];
			dstPts[dstOff + 2 * i + 1] = pt[1];
		}
	}
}
