/* Stand-in for GeoTools 2.4's org.geotools.referencing.CRS, written from this program's callers. */
package org.geotools.referencing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.operation.AbstractTransform;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.OperationNotFoundException;

/**
 * Decodes the reference systems this program names, reads Well Known Text, and finds transforms.
 * Geographic systems are all taken as longitude/latitude in degrees, so a transform between two of
 * them is the identity.
 */
public final class CRS {

	private CRS() {
	}

	/**
	 * Decodes "EPSG:4326" (WGS 84) and "EPSG:3005" (NAD83 / BC Albers). Any other code throws
	 * NoSuchAuthorityCodeException.
	 */
	public static CoordinateReferenceSystem decode(String code) throws NoSuchAuthorityCodeException,
			FactoryException {
		String c = code.trim().toUpperCase(Locale.ENGLISH);
		// Both codes give a longitude-first system here, while GeoTools's EPSG factory gives
		// EPSG:4326 with latitude first unless told to force longitude first.
		if (c.equals("EPSG:4326") || c.equals("CRS:84")) {
			return new DefaultGeographicCRS("EPSG:WGS 84", DefaultGeodeticDatum.WGS84);
		}
		if (c.equals("EPSG:3005")) {
			DefaultGeographicCRS nad83 = new DefaultGeographicCRS("EPSG:NAD83", new DefaultGeodeticDatum(
					"North_American_Datum_1983", "GRS 1980", 6378137.0, 298.257222101));
			Map<String, Double> p = new LinkedHashMap<String, Double>();
			p.put("latitude_of_origin", 45.0);
			p.put("central_meridian", -126.0);
			p.put("standard_parallel_1", 50.0);
			p.put("standard_parallel_2", 58.5);
			p.put("false_easting", 1000000.0);
			p.put("false_northing", 0.0);
			return new DefaultProjectedCRS("EPSG:NAD83 / BC Albers", nad83, "Albers_Conic_Equal_Area", p);
		}
		throw new NoSuchAuthorityCodeException("No code \"" + code + "\"");
	}

	public static MathTransform findMathTransform(CoordinateReferenceSystem sourceCRS,
			CoordinateReferenceSystem targetCRS) throws FactoryException {
		return findMathTransform(sourceCRS, targetCRS, false);
	}

	/**
	 * Identity between equal systems and between geographic systems; the projection from a
	 * geographic system to a projected one. Anything else throws OperationNotFoundException.
	 */
	public static MathTransform findMathTransform(CoordinateReferenceSystem sourceCRS,
			CoordinateReferenceSystem targetCRS, boolean lenient) throws FactoryException {
		// The lenient flag is ignored, and two geographic systems on different datums get the
		// identity here, where GeoTools applies a datum shift between them.
		if (sourceCRS.equals(targetCRS)
				|| (sourceCRS instanceof GeographicCRS && targetCRS instanceof GeographicCRS)) {
			return AbstractTransform.IDENTITY;
		}
		if (sourceCRS instanceof GeographicCRS && targetCRS instanceof DefaultProjectedCRS) {
			MathTransform t = ((DefaultProjectedCRS) targetCRS).getConversionFromBase();
			if (t != null) {
				return t;
			}
		}
		// A projected-to-geographic request ends here too, though GeoTools would give the inverse
		// projection.
		throw new OperationNotFoundException("No transform from " + sourceCRS.getName() + " to "
				+ targetCRS.getName());
	}

	/**
	 * Reads a GEOGCS or PROJCS in Well Known Text, as found in a shapefile's .prj.
	 */
	public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
		try {
			int[] pos = { 0 };
			Node root = parse(wkt, pos);
			return build(root);
		} catch (RuntimeException e) {
			throw new FactoryException("Cannot read WKT: " + wkt, e);
		}
	}

	private static CoordinateReferenceSystem build(Node n) throws FactoryException {
		if (n.name.equals("GEOGCS")) {
			Node datum = n.child("DATUM");
			Node spheroid = datum.child("SPHEROID");
			// PRIMEM, UNIT and AXIS are skipped, so a system with another prime meridian, unit or
			// axis order reads as Greenwich, degrees and longitude first, unlike GeoTools's WKT
			// parser.
			return new DefaultGeographicCRS(n.text(0), new DefaultGeodeticDatum(datum.text(0), spheroid.text(0),
					spheroid.number(1), spheroid.number(2)));
		}
		if (n.name.equals("PROJCS")) {
			GeographicCRS base = (GeographicCRS) build(n.child("GEOGCS"));
			Map<String, Double> p = new LinkedHashMap<String, Double>();
			for (Object o : n.values) {
				if (o instanceof Node && ((Node) o).name.equals("PARAMETER")) {
					p.put(((Node) o).text(0), ((Node) o).number(1));
				}
			}
			return new DefaultProjectedCRS(n.text(0), base, n.child("PROJECTION").text(0), p);
		}
		throw new FactoryException("Unsupported WKT element " + n.name);
	}

	/** An element of WKT: its keyword and its values (strings, numbers, words and elements). */
	private static class Node {
		String name;
		List<Object> values = new ArrayList<Object>();

		Node child(String childName) {
			for (Object o : values) {
				if (o instanceof Node && ((Node) o).name.equals(childName)) {
					return (Node) o;
				}
			}
			throw new IllegalArgumentException("No " + childName + " in " + name);
		}

		String text(int i) {
			return values.get(i).toString();
		}

		double number(int i) {
			return Double.parseDouble(text(i));
		}
	}

	private static Node parse(String s, int[] pos) {
		Node n = new Node();
		skip(s, pos);
		int start = pos[0];
		while (Character.isLetterOrDigit(s.charAt(pos[0])) || s.charAt(pos[0]) == '_') {
			pos[0]++;
		}
		n.name = s.substring(start, pos[0]).toUpperCase(Locale.ENGLISH);
		skip(s, pos);
		char open = s.charAt(pos[0]++);
		char close = open == '(' ? ')' : ']';
		while (true) {
			skip(s, pos);
			char ch = s.charAt(pos[0]);
			if (ch == close) {
				pos[0]++;
				return n;
			} else if (ch == ',') {
				pos[0]++;
			} else if (ch == '"') {
				int end = s.indexOf('"', pos[0] + 1);
				n.values.add(s.substring(pos[0] + 1, end));
				pos[0] = end + 1;
			} else {
				int wordStart = pos[0];
				while (pos[0] < s.length() && ",[]()\" \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
					pos[0]++;
				}
				skip(s, pos);
				if (s.charAt(pos[0]) == '[' || s.charAt(pos[0]) == '(') {
					pos[0] = wordStart;
					n.values.add(parse(s, pos));
				} else {
					n.values.add(s.substring(wordStart, pos[0]).trim());
				}
			}
		}
	}

	private static void skip(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
			pos[0]++;
		}
	}
}
