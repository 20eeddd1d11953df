/* Stand-in for GeoTools 2.4's org.geotools.referencing.crs.DefaultGeographicCRS, written from this program's callers. */
package org.geotools.referencing.crs;

import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.datum.Datum;

/**
 * Longitude (x) and latitude (y) in degrees on a geodetic datum.
 */
public class DefaultGeographicCRS implements GeographicCRS {

	/** WGS 1984 with longitude first. */
	public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS("WGS84", DefaultGeodeticDatum.WGS84);

	private final String name;
	private final DefaultGeodeticDatum datum;

	public DefaultGeographicCRS(String name, DefaultGeodeticDatum datum) {
		this.name = name;
		this.datum = datum;
	}

	/** A copy of crs. */
	public DefaultGeographicCRS(GeographicCRS crs) {
		// A datum that is not a DefaultGeodeticDatum fails this cast with ClassCastException,
		// where GeoTools copies any geographic system.
		this(crs.getName(), (DefaultGeodeticDatum) crs.getDatum());
	}

	public String getName() {
		return name;
	}

	public Datum getDatum() {
		return datum;
	}

	public String toWKT() {
		return "GEOGCS[\"" + name + "\", \n  " + datum.toWKT() + ", \n  PRIMEM[\"Greenwich\", 0.0], \n"
				+ "  UNIT[\"degree\", 0.017453292519943295], \n  AXIS[\"Geodetic longitude\", EAST], \n"
				+ "  AXIS[\"Geodetic latitude\", NORTH]]";
	}

	public boolean equals(Object o) {
		if (!(o instanceof DefaultGeographicCRS)) {
			return false;
		}
		DefaultGeographicCRS c = (DefaultGeographicCRS) o;
		return name.equals(c.name) && datum.equals(c.datum);
	}

	public int hashCode() {
		return name.hashCode() ^ datum.hashCode();
	}

	public String toString() {
		return toWKT();
	}
}
