/* Stand-in for GeoTools 2.4's org.geotools.geometry.jts.JTS, written from this program's callers. */
package org.geotools.geometry.jts;

import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.CoordinateSequenceFilter;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Transforms JTS geometries and measures distances between coordinates.
 */
public final class JTS {

	/** Points sampled along each side when an envelope is transformed. */
	private static final int SIDE_SAMPLES = 8;

	private JTS() {
	}

	/**
	 * The shortest distance in metres on the ellipsoid between two (longitude, latitude) points of
	 * a geographic system, by Vincenty's inverse formula. In a projected system it is the straight
	 * distance in the plane.
	 */
	public static double orthodromicDistance(Coordinate p1, Coordinate p2, CoordinateReferenceSystem crs)
			throws TransformException {
		// The GeoTools method converts positions of a projected system to geographic ones and
		// still returns metres on the ellipsoid, so for projected data this stub gives other
		// numbers, in the system's own units.
		if (!(crs instanceof GeographicCRS)) {
			return p1.distance(p2);
		}
		DefaultGeodeticDatum datum = (DefaultGeodeticDatum) ((GeographicCRS) crs).getDatum();
		double a = datum.getSemiMajorAxis();
		double f = 1 / datum.getInverseFlattening();
		double b = a * (1 - f);
		double lon = Math.toRadians(p2.x - p1.x);
		double u1 = Math.atan((1 - f) * Math.tan(Math.toRadians(p1.y)));
		double u2 = Math.atan((1 - f) * Math.tan(Math.toRadians(p2.y)));
		double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1), sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
		double lambda = lon, sigma = 0, sinSigma = 0, cosSigma = 1, cos2Alpha = 1, cos2SigmaM = 0;
		for (int i = 0; i < 200; i++) {
			double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
			sinSigma = Math.sqrt(Math.pow(cosU2 * sinLambda, 2)
					+ Math.pow(cosU1 * sinU2 - sinU1 * cosU2 * cosLambda, 2));
			if (sinSigma == 0) {
				return 0;
			}
			cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
			cos2Alpha = 1 - sinAlpha * sinAlpha;
			cos2SigmaM = cos2Alpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cos2Alpha;
			double c = f / 16 * cos2Alpha * (4 + f * (4 - 3 * cos2Alpha));
			double previous = lambda;
			lambda = lon + (1 - c) * f * sinAlpha
					* (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
			if (Math.abs(lambda - previous) < 1e-12) {
				break;
			}
		}
		double uSq = cos2Alpha * (a * a - b * b) / (b * b);
		double bigA = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		double bigB = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
		double deltaSigma = bigB * sinSigma * (cos2SigmaM + bigB / 4
				* (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - bigB / 6 * cos2SigmaM
						* (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
		return b * bigA * (sigma - deltaSigma);
	}

	/**
	 * A copy of geom with every coordinate transformed.
	 */
	public static Geometry transform(Geometry geom, final MathTransform transform)
			throws MismatchedDimensionException, TransformException {
		Geometry copy = (Geometry) geom.clone();
		try {
			copy.apply(new CoordinateSequenceFilter() {
				private final double[] pt = new double[2];

				public void filter(CoordinateSequence seq, int i) {
					pt[0] = seq.getX(i);
					pt[1] = seq.getY(i);
					try {
						transform.transform(pt, 0, pt, 0, 1);
					} catch (TransformException e) {
						throw new IllegalStateException(e);
					}
					seq.setOrdinate(i, 0, pt[0]);
					seq.setOrdinate(i, 1, pt[1]);
				}

				public boolean isDone() {
					return false;
				}

				public boolean isGeometryChanged() {
					return true;
				}
			});
		} catch (IllegalStateException e) {
			if (e.getCause() instanceof TransformException) {
				throw (TransformException) e.getCause();
			}
			throw e;
		}
		return copy;
	}

	/**
	 * The box around envelope's outline once transformed. Points along each side are transformed
	 * as well as the corners, since a projection can bend the sides.
	 */
	public static Envelope transform(Envelope envelope, MathTransform transform) throws TransformException {
		if (transform.isIdentity()) {
			return new Envelope(envelope);
		}
		Envelope result = new Envelope();
		double[] pt = new double[2];
		for (int i = 0; i <= SIDE_SAMPLES; i++) {
			double t = (double) i / SIDE_SAMPLES;
			double x = envelope.getMinX() + t * envelope.getWidth();
			double y = envelope.getMinY() + t * envelope.getHeight();
			double[][] sides = { { x, envelope.getMinY() }, { x, envelope.getMaxY() }, { envelope.getMinX(), y },
					{ envelope.getMaxX(), y } };
			for (double[] s : sides) {
				pt[0] = s[0];
				pt[1] = s[1];
				transform.transform(pt, 0, pt, 0, 1);
				result.expandToInclude(pt[0], pt[1]);
			}
		}
		return result;
	}
}
