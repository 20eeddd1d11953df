/* Stand-in for GeoAPI 2.1's org.opengis.referencing.operation.MathTransform, written from this program's callers. */
package org.opengis.referencing.operation;

import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.MismatchedDimensionException;

/**
 * Transforms two-dimensional positions from one coordinate system to another.
 */
public interface MathTransform {

	boolean isIdentity();

	/**
	 * Transforms ptSrc and stores the result in ptDst, or in a new position when ptDst is null.
	 * Returns the position holding the result.
	 */
	DirectPosition transform(DirectPosition ptSrc, DirectPosition ptDst)
			throws MismatchedDimensionException, TransformException;

	/**
	 * Transforms numPts (x, y) pairs from srcPts to dstPts. The arrays may be the same.
	 */
	void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts)
			throws TransformException;
}
