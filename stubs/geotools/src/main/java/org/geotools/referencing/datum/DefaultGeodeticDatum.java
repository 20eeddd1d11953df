/* Stand-in for GeoTools 2.4's org.geotools.referencing.datum.DefaultGeodeticDatum, written from this program's callers. */
package org.geotools.referencing.datum;

import java.util.Locale;

import org.opengis.referencing.datum.Datum;

/**
 * A geodetic datum: a name and the ellipsoid it rests on.
 */
public class DefaultGeodeticDatum implements Datum {

	/** The World Geodetic System 1984 datum. */
	public static final DefaultGeodeticDatum WGS84 = new DefaultGeodeticDatum("WGS84", "WGS84", 6378137.0,
			298.257223563);

	private final String name;
	private final String ellipsoidName;
	private final double semiMajorAxis;
	private final double inverseFlattening;

	public DefaultGeodeticDatum(String name, String ellipsoidName, double semiMajorAxis, double inverseFlattening) {
		this.name = name;
		this.ellipsoidName = ellipsoidName;
		this.semiMajorAxis = semiMajorAxis;
		this.inverseFlattening = inverseFlattening;
	}

	/**
	 * Tells whether the datum is WGS 1984, whatever spelling its name uses ("WGS84", "WGS_1984",
	 * "D_WGS_1984", "World Geodetic System 1984").
	 */
	public static boolean isWGS84(Datum datum) {
		if (datum == null || datum.getName() == null) {
			return false;
		}
		String n = datum.getName().toUpperCase(Locale.ENGLISH).replaceAll("[^A-Z0-9]", "");
		return n.contains("WGS84") || n.contains("WGS1984") || n.equals("WORLDGEODETICSYSTEM1984");
	}

	public String getName() {
		return name;
	}

	public String getEllipsoidName() {
		return ellipsoidName;
	}

	public double getSemiMajorAxis() {
		return semiMajorAxis;
	}

	public double getInverseFlattening() {
		return inverseFlattening;
	}

	public String toWKT() {
		return "DATUM[\"" + name + "\", SPHEROID[\"" + ellipsoidName + "\", " + semiMajorAxis + ", "
				+ inverseFlattening + "]]";
	}

	public boolean equals(Object o) {
		if (!(o instanceof DefaultGeodeticDatum)) {
			return false;
		}
		DefaultGeodeticDatum d = (DefaultGeodeticDatum) o;
		return name.equals(d.name) && semiMajorAxis == d.semiMajorAxis && inverseFlattening == d.inverseFlattening;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return toWKT();
	}
}
