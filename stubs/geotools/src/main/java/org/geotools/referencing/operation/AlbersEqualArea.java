/* Part of the stand-in for GeoTools 2.4's referencing (Albers equal-area projection), written from this program's callers. */
package org.geotools.referencing.operation;

import java.util.Locale;
import java.util.Map;

import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.opengis.referencing.datum.Datum;
import org.opengis.referencing.operation.TransformException;

/**
 * Albers conic equal-area projection on the datum's ellipsoid, from longitude/latitude in degrees
 * to metres (Snyder, Map Projections: A Working Manual, eq. 14-1 to 14-6 and 3-12).
 */
public class AlbersEqualArea extends AbstractTransform {

	private final double a, e, e2, lon0, n, c, rho0, falseEasting, falseNorthing;

	public static boolean accepts(String projection) {
		return projection != null && projection.toLowerCase(Locale.ENGLISH).startsWith("albers");
	}

	public AlbersEqualArea(Datum datum, Map<String, Double> parameters) {
		DefaultGeodeticDatum d = (DefaultGeodeticDatum) datum;
		a = d.getSemiMajorAxis();
		double f = 1 / d.getInverseFlattening();
		e2 = 2 * f - f * f;
		e = Math.sqrt(e2);
		double phi1 = Math.toRadians(param(parameters, "standard_parallel_1"));
		double phi2 = Math.toRadians(param(parameters, "standard_parallel_2"));
		double phi0 = Math.toRadians(param(parameters, "latitude_of_origin", "latitude_of_center"));
		lon0 = Math.toRadians(param(parameters, "central_meridian", "longitude_of_center"));
		falseEasting = param(parameters, "false_easting");
		falseNorthing = param(parameters, "false_northing");
		double m1 = m(phi1), m2 = m(phi2), q1 = q(phi1), q2 = q(phi2);
		n = (phi1 == phi2) ? Math.sin(phi1) : (m1 * m1 - m2 * m2) / (q2 - q1);
		c = m1 * m1 + n * q1;
		rho0 = a * Math.sqrt(c - n * q(phi0)) / n;
	}

	private static double param(Map<String, Double> parameters, String... names) {
		for (String name : names) {
			for (Map.Entry<String, Double> p : parameters.entrySet()) {
				if (p.getKey().equalsIgnoreCase(name)) {
					return p.getValue();
				}
			}
		}
		return 0;
	}

	private double m(double phi) {
		double s = Math.sin(phi);
		return Math.cos(phi) / Math.sqrt(1 - e2 * s * s);
	}

	private double q(double phi) {
		double s = Math.sin(phi);
		return (1 - e2) * (s / (1 - e2 * s * s) - Math.log((1 - e * s) / (1 + e * s)) / (2 * e));
	}

	public boolean isIdentity() {
		return false;
	}

	protected void transform(double[] pt) throws TransformException {
		double rho = a * Math.sqrt(c - n * q(Math.toRadians(pt[1]))) / n;
		double theta = n * (Math.toRadians(pt[0]) - lon0);
		pt[0] = rho * Math.sin(theta) + falseEasting;
		pt[1] = rho0 - rho * Math.cos(theta) + falseNorthing;
	}
}
