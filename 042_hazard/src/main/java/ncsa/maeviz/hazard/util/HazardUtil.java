package ncsa.maeviz.hazard.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.util.Locale;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.EqRupture;
import ncsa.maeviz.hazard.Site;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/**
 * Hazard helpers shared by the attenuation models, the scenario earthquake and the damage
 * analyses: distances between sites and to a rupture, site classes, hazard type and unit
 * conversions, and the choice of a hazard raster for a demand type.
 * <p>
 * Hazard types are PGA, PGV, PGD and the spectral types SA, SD and SV. A type may carry its period
 * as a leading number, as in "0.2 SA". Base units: g for PGA and SA, cm/s for PGV and SV, cm for
 * PGD and SD.
 */
public class HazardUtil {

	private static final Logger logger = Logger.getLogger(HazardUtil.class);

	/** standard gravity in cm/s2 */
	public static final double G_CM = 980.665;

	public static final String PGA = "PGA";
	public static final String PGV = "PGV";
	public static final String PGD = "PGD";
	public static final String SA = "SA";
	public static final String SD = "SD";
	public static final String SV = "SV";

	/** NEHRP site classes; the index of a letter is the site class index */
	private static final String SITE_CLASSES = "ABCDEF";

	/** site class index used when none is given: D */
	public static final int DEFAULT_SITE_CLASS = 3;

	/**
	 * Factors that take hard-rock motions to the NEHRP B/C boundary, as applied to the central and
	 * eastern US relations in the USGS national hazard maps (Frankel et al., 1996 and 2002): PGA
	 * 1.52, 0.2 s 1.76, 0.3 s 1.72, 0.5 s 1.58, 1.0 s 1.34.
	 */
	private static final double[] BC_PERIODS = { 0.0, 0.2, 0.3, 0.5, 1.0 };
	private static final double[] BC_FACTORS = { 1.52, 1.76, 1.72, 1.58, 1.34 };

	/**
	 * Velocity ratio of HAZUS for PGV from 1.0 second spectral acceleration: PGV = (g/2 pi) SA(1.0)
	 * / 1.65.
	 */
	private static final double PGV_RATIO = 1.65;

	private static final double PERIOD_TOLERANCE = 1e-6;

	private HazardUtil() {
	}

	// ---------------------------------------------------------------------------------------
	// Distances
	// ---------------------------------------------------------------------------------------

	/**
	 * Great circle (haversine) distance in km between two points given as longitude (x) and
	 * latitude (y) in degrees, on a sphere of radius RasterUtils.R_EARTH.
	 */
	public static double findDistance(Point p1, Point p2) {
		double lat1 = Math.toRadians(p1.getY());
		double lat2 = Math.toRadians(p2.getY());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(p2.getX() - p1.getX());
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * RasterUtils.R_EARTH * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	/**
	 * The epicentral distance R in km from the source to the site.
	 */
	public static double computeOriginalDistance(Site site, Site sourceSite) {
		return findDistance(site.getLocation(), sourceSite.getLocation());
	}

	/**
	 * Places a site at epicentral distance R (km) in fault coordinates. The rupture is a plane whose
	 * top edge runs along the strike through the epicentre at the surface and which dips at delta;
	 * the site lies at the angle theta from the strike.
	 * 
	 * @param theta angle between the strike and the direction to the site, degrees
	 * @param delta dip angle, degrees
	 * @param originalDistance epicentral distance R, km
	 * @return {x, y', z}: x along the strike, y' down the dip within the fault plane, z normal to
	 *         the plane; all km
	 */
	public static double[] computeTransformedDistance(double theta, double delta, double originalDistance) {
		double t = Math.toRadians(theta);
		double d = Math.toRadians(delta);
		double x = originalDistance * Math.cos(t);
		double y = originalDistance * Math.sin(t);
		return new double[] { x, y * Math.cos(d), y * Math.sin(d) };
	}

	/**
	 * Distance in km from a site in fault coordinates to the rupture rectangle: length L along the
	 * strike, centred on the epicentre, and downdip width W.
	 */
	public static double computeDistanceToRupturePlane(double[] transformedDistance, double width, double length) {
		double dx = outside(transformedDistance[0], -length / 2, length / 2);
		double dy = outside(transformedDistance[1], 0, width);
		return Math.sqrt(dx * dx + dy * dy + transformedDistance[2] * transformedDistance[2]);
	}

	/**
	 * Distance in km from the site to the rupture plane of an event of the given magnitude and fault
	 * type, with the rupture size from EqRupture.
	 */
	public static double computeDistanceToRupturePlane(double magnitude, String faultType, Site site, Site sourceSite, double azimuth,
			double dip) {
		EqRupture rupture = EqRupture.getInstance();
		double length = rupture.getSubsurfaceRuptureLength(magnitude, faultType);
		double width = rupture.getDowndipRuptureWidth(magnitude, faultType);
		return computeDistanceToRupturePlane(computeTransformedDistance(azimuth, dip, computeOriginalDistance(site, sourceSite)), width,
				length);
	}

	/**
	 * Joyner-Boore distance in km: the horizontal distance from the site to the surface projection
	 * of the rupture, which is L long and W cos(dip) wide.
	 */
	public static double computeJoynerBooreDistance(double[] transformedDistance, double width, double length, double dip) {
		double d = Math.toRadians(dip);
		// back to the horizontal offset across the strike
		double y = transformedDistance[1] * Math.cos(d) + transformedDistance[2] * Math.sin(d);
		double dx = outside(transformedDistance[0], -length / 2, length / 2);
		double dy = outside(y, 0, width * Math.cos(d));
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * How far value lies outside [min, max]; 0 inside.
	 */
	private static double outside(double value, double min, double max) {
		if (value < min)
			return min - value;
		if (value > max)
			return value - max;
		return 0;
	}

	// ---------------------------------------------------------------------------------------
	// Periods, site classes, rock conversion
	// ---------------------------------------------------------------------------------------

	/**
	 * The period in seconds named by a hazard type or period label: "1.0 Sa" and "1.0" give 1.0;
	 * PGA, PGV, PGD and other names give 0.
	 */
	public static double getPeriod(String hazard) {
		if (hazard == null)
			return 0;
		String first = hazard.trim().split("\\s+")[0];
		try {
			return Double.parseDouble(first);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the index of a NEHRP site class letter (A is 0, D is 3); unknown or missing gives 3
	 */
	public static int getSiteClass(String siteClass) {
		if (siteClass != null) {
			String letter = siteClass.trim().toUpperCase(Locale.ENGLISH);
			if (letter.length() == 1 && SITE_CLASSES.indexOf(letter) >= 0)
				return SITE_CLASSES.indexOf(letter);
		}
		logger.debug("Unknown site class " + siteClass + ", using " + SITE_CLASSES.charAt(DEFAULT_SITE_CLASS));
		return DEFAULT_SITE_CLASS;
	}

	/**
	 * @return the letter of a site class index
	 */
	public static String getSiteClass(int siteClass) {
		if (siteClass < 0 || siteClass >= SITE_CLASSES.length())
			siteClass = DEFAULT_SITE_CLASS;
		return SITE_CLASSES.substring(siteClass, siteClass + 1);
	}

	/**
	 * The site class index of the first polygon of a site class map that contains the point, read
	 * from its "siteclass" (or "soiltype") attribute; 3 (D) when no polygon contains it.
	 */
	public static int findSiteClass(FeatureCollection siteClassMap, Point location) {
		FeatureIterator iterator = siteClassMap.features();
		try {
			while (iterator.hasNext()) {
				Feature feature = iterator.next();
				Geometry geometry = feature.getDefaultGeometry();
				if (geometry != null && geometry.contains(location)) {
					int column = FeatureUtils.findColumn(feature, "siteclass");
					if (column == -1)
						column = FeatureUtils.findColumn(feature, "soiltype");
					if (column != -1 && feature.getAttribute(column) != null)
						return getSiteClass(feature.getAttribute(column).toString());
				}
			}
		} finally {
			siteClassMap.close(iterator);
		}
		return DEFAULT_SITE_CLASS;
	}

	/**
	 * Takes a hard-rock motion at the given period label (PGA, 0.2, 0.3, 0.5, 1.0) to the NEHRP B/C
	 * boundary. Other periods are returned unchanged.
	 */
	public static double convertMotionsToBC(String period, double value) {
		double p = PGA.equalsIgnoreCase(period == null ? null : period.trim()) ? 0 : getPeriod(period);
		for (int i = 0; i < BC_PERIODS.length; i++) {
			if (Math.abs(BC_PERIODS[i] - p) < PERIOD_TOLERANCE)
				return value * BC_FACTORS[i];
		}
		logger.debug("No hard-rock to B/C factor for period " + period);
		return value;
	}

	// ---------------------------------------------------------------------------------------
	// Hazard types and units
	// ---------------------------------------------------------------------------------------

	/**
	 * The hazard type without a period: "0.2 sa" gives "SA", "Sa" gives "SA"; names other than the
	 * six motion types are kept as they are.
	 */
	private static String hazardType(String hazard) {
		if (hazard == null)
			return null;
		String[] parts = hazard.trim().split("\\s+");
		String type = parts[parts.length - 1];
		String upper = type.toUpperCase(Locale.ENGLISH);
		if (upper.equals(PGA) || upper.equals(PGV) || upper.equals(PGD) || upper.equals(SA) || upper.equals(SD) || upper.equals(SV))
			return upper;
		return type;
	}

	private static boolean isSpectral(String type) {
		return SA.equals(type) || SD.equals(type) || SV.equals(type);
	}

	/**
	 * Factor that takes a value in the given units to the base units of its kind (g, cm/s or cm);
	 * NaN when the units are not known.
	 */
	private static double toBaseFactor(String units) {
		if (units == null)
			return Double.NaN;
		String u = units.trim().toLowerCase(Locale.ENGLISH).replace("sec", "s").replace("^", "");
		// acceleration, in g
		if (u.equals("g"))
			return 1.0;
		if (u.equals("cm/s2") || u.equals("gal") || u.equals("gals"))
			return 1.0 / G_CM;
		if (u.equals("m/s2"))
			return 100.0 / G_CM;
		if (u.equals("mm/s2"))
			return 0.1 / G_CM;
		if (u.equals("in/s2"))
			return 2.54 / G_CM;
		if (u.equals("ft/s2"))
			return 30.48 / G_CM;
		// velocity, in cm/s
		if (u.equals("cm/s"))
			return 1.0;
		if (u.equals("m/s"))
			return 100.0;
		if (u.equals("mm/s"))
			return 0.1;
		if (u.equals("in/s"))
			return 2.54;
		if (u.equals("ft/s"))
			return 30.48;
		// displacement, in cm
		if (u.equals("cm"))
			return 1.0;
		if (u.equals("m"))
			return 100.0;
		if (u.equals("mm"))
			return 0.1;
		if (u.equals("in"))
			return 2.54;
		if (u.equals("ft"))
			return 30.48;
		return Double.NaN;
	}

	/**
	 * Converts a hazard value from one hazard type and units to another. Spectral conversions use
	 * the oscillator relations SD = SA g (T/2 pi)^2 and SV = SA g T/(2 pi); PGV comes from spectral
	 * acceleration as SV / 1.65, the HAZUS relation at T = 1.0 s. PGA and SA convert into each other
	 * only at period 0. Unknown units are taken as base units. An unsupported conversion gives NaN.
	 * 
	 * @param value the value in fromUnits
	 * @param fromUnits units of value
	 * @param period period in seconds of the spectral value; 0 uses the period named in a hazard
	 *            type such as "0.2 SA"
	 * @param fromHazard hazard type of value
	 * @param toUnits wanted units
	 * @param toHazard wanted hazard type
	 */
	public static double convertHazard(double value, String fromUnits, double period, String fromHazard, String toUnits, String toHazard) {
		String from = hazardType(fromHazard);
		String to = hazardType(toHazard);
		if (period == 0)
			period = getPeriod(fromHazard) != 0 ? getPeriod(fromHazard) : getPeriod(toHazard);

		double fromFactor = toBaseFactor(fromUnits);
		double toFactor = toBaseFactor(toUnits);
		if (Double.isNaN(fromFactor)) {
			if (fromUnits != null)
				logger.debug("Unknown units " + fromUnits + ", taken as base units");
			fromFactor = 1.0;
		}
		if (Double.isNaN(toFactor)) {
			if (toUnits != null)
				logger.debug("Unknown units " + toUnits + ", taken as base units");
			toFactor = 1.0;
		}
		double v = value * fromFactor;

		if (from != null && to != null && !from.equalsIgnoreCase(to)) {
			double sa;
			// everything goes through the spectral acceleration in g
			if (SA.equals(from) || (PGA.equals(from) && period == 0))
				sa = v;
			else if (SD.equals(from) && period > 0)
				sa = v * Math.pow(2 * Math.PI / period, 2) / G_CM;
			else if (SV.equals(from) && period > 0)
				sa = v * (2 * Math.PI / period) / G_CM;
			else {
				logger.warn("Cannot convert " + fromHazard + " to " + toHazard);
				return Double.NaN;
			}

			if (SA.equals(to) || (PGA.equals(to) && period == 0))
				v = sa;
			else if (SD.equals(to))
				v = sa * G_CM * Math.pow(period / (2 * Math.PI), 2);
			else if (SV.equals(to))
				v = sa * G_CM * period / (2 * Math.PI);
			else if (PGV.equals(to) && Math.abs(period - 1.0) < PERIOD_TOLERANCE)
				v = sa * G_CM * period / (2 * Math.PI) / PGV_RATIO;
			else {
				logger.warn("Cannot convert " + fromHazard + " to " + toHazard);
				return Double.NaN;
			}
		}
		return v / toFactor;
	}

	/**
	 * The hazard types a hazard of the given type and period can be converted to by convertHazard.
	 */
	public static String[] findHazardConversionTypes(String hazard, double period) {
		String type = hazardType(hazard);
		if (SA.equals(type) || SD.equals(type) || SV.equals(type)) {
			if (period > 0) {
				boolean pgv = Math.abs(period - 1.0) < PERIOD_TOLERANCE;
				if (SA.equals(type))
					return pgv ? new String[] { SD, SV, PGV } : new String[] { SD, SV };
				if (SD.equals(type))
					return pgv ? new String[] { SA, SV, PGV } : new String[] { SA, SV };
				return pgv ? new String[] { SA, SD, PGV } : new String[] { SA, SD };
			}
			if (SA.equals(type))
				return new String[] { PGA };
		}
		if (PGA.equals(type))
			return new String[] { SA };
		return new String[0];
	}

	// ---------------------------------------------------------------------------------------
	// Hazard rasters
	// ---------------------------------------------------------------------------------------

	/**
	 * Same as findHazard(datasets, hazard, period, false).
	 */
	public static RasterDataset findHazard(Dataset[] datasets, String hazard, double period) {
		return findHazard(datasets, hazard, period, false);
	}

	/**
	 * Picks the hazard raster for a hazard type and period from rasters carrying "hazard" and
	 * "period" attributes. A raster of that type (and, for SA, SD and SV, that period) is taken
	 * first. Unless strict, a raster of that type at the nearest period comes next, then one that
	 * convertHazard can convert.
	 * 
	 * @return the raster, or null when none fits
	 */
	public static RasterDataset findHazard(Dataset[] datasets, String hazard, double period, boolean strict) {
		if (datasets == null || hazard == null)
			return null;
		String type = hazardType(hazard);
		if (period == 0)
			period = getPeriod(hazard);
		boolean spectral = isSpectral(type);

		RasterDataset nearest = null;
		double nearestGap = Double.MAX_VALUE;
		for (Dataset dataset : datasets) {
			if (!(dataset instanceof RasterDataset))
				continue;
			RasterDataset raster = (RasterDataset) dataset;
			String rasterType = hazardType(raster.getAttrib("hazard"));
			if (rasterType == null || !rasterType.equalsIgnoreCase(type))
				continue;
			double gap = Math.abs(rasterPeriod(raster) - period);
			if (!spectral || gap < PERIOD_TOLERANCE)
				return raster;
			if (gap < nearestGap) {
				nearestGap = gap;
				nearest = raster;
			}
		}
		if (strict)
			return null;
		if (nearest != null)
			return nearest;

		for (Dataset dataset : datasets) {
			if (!(dataset instanceof RasterDataset))
				continue;
			RasterDataset raster = (RasterDataset) dataset;
			double rasterPeriod = rasterPeriod(raster);
			// spectral conversions keep the period
			if (spectral && Math.abs(rasterPeriod - period) >= PERIOD_TOLERANCE)
				continue;
			for (String convertible : findHazardConversionTypes(raster.getAttrib("hazard"), rasterPeriod)) {
				if (convertible.equalsIgnoreCase(type))
					return raster;
			}
		}
		return null;
	}

	/**
	 * The raster's "period" attribute; 0 when missing or not a number.
	 */
	private static double rasterPeriod(RasterDataset raster) {
		String period = raster.getAttrib("period");
		if (period == null)
			return 0;
		try {
			return Double.parseDouble(period);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
