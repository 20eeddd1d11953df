/* Stand-in for GeoTools 2.4's org.geotools.referencing.crs.DefaultProjectedCRS, written from this program's callers. */
package org.geotools.referencing.crs;

import java.util.LinkedHashMap;
import java.util.Map;

import org.geotools.referencing.operation.AlbersEqualArea;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.datum.Datum;
import org.opengis.referencing.operation.MathTransform;

/**
 * Plane coordinates in metres, projected from a geographic system by a named projection with its
 * parameters. Only the Albers equal-area projection is computed; any other projection is carried by
 * name and parameters.
 */
public class DefaultProjectedCRS implements ProjectedCRS {

	private final String name;
	private final GeographicCRS baseCRS;
	private final String projection;
	private final Map<String, Double> parameters;

	public DefaultProjectedCRS(String name, GeographicCRS baseCRS, String projection, Map<String, Double> parameters) {
		this.name = name;
		this.baseCRS = baseCRS;
		this.projection = projection;
		this.parameters = new LinkedHashMap<String, Double>(parameters);
	}

	public String getName() {
		return name;
	}

	public Datum getDatum() {
		return baseCRS.getDatum();
	}

	public String getProjection() {
		return projection;
	}

	/**
	 * The transform from the base geographic system to this one, or null when the projection is
	 * not one this stand-in computes.
	 */
	public MathTransform getConversionFromBase() {
		if (AlbersEqualArea.accepts(projection)) {
			return new AlbersEqualArea(getDatum(), parameters);
		}
		return null;
	}

	public String toWKT() {
		StringBuilder b = new StringBuilder();
		b.append("PROJCS[\"").append(name).append("\", \n  ").append(baseCRS.toWKT().replace("\n", "\n  "));
		b.append(", \n  PROJECTION[\"").append(projection).append("\"]");
		for (Map.Entry<String, Double> p : parameters.entrySet()) {
			b.append(", \n  PARAMETER[\"").append(p.getKey()).append("\", ").append(p.getValue()).append("]");
		}
		b.append(", \n  UNIT[\"m\", 1.0]]");
		return b.toString();
	}

	public boolean equals(Object o) {
		if (!(o instanceof DefaultProjectedCRS)) {
			return false;
		}
		DefaultProjectedCRS c = (DefaultProjectedCRS) o;
		return name.equals(c.name) && baseCRS.equals(c.baseCRS) && projection.equals(c.projection)
				&& parameters.equals(c.parameters);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return toWKT();
	}
}
