package ncsa.maeviz.hazard.sitefactors;

import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.types.HazardSiteFactor;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

/**
 * Site amplification with the NEHRP site coefficients Fa and Fv (NEHRP Recommended Provisions,
 * 1997/2000, Tables 4.1.2.4a and b), interpolated linearly between the tabulated shaking levels
 * and held at the end values beyond them.
 * <ul>
 * <li>Short periods (PGA and periods below 0.5 s) use Fa at the short period level; for PGA the
 * level is PGA / 0.4, the 0.2 s spectral level HAZUS uses for PGA.</li>
 * <li>Periods of 0.5 s and longer, and PGV, use Fv at the 1.0 s level.</li>
 * <li>Other hazards, such as PGD, are not amplified.</li>
 * </ul>
 * Class F has no tabulated factors (it needs a site-specific study) and is not amplified.
 */
public class NEHRPSiteFactors extends HazardSiteFactor {

	private final Logger logger = Logger.getLogger(getClass());

	/** short period spectral accelerations (g) of the Fa columns */
	private static final double[] SHORT_PERIOD_LEVELS = { 0.25, 0.5, 0.75, 1.0, 1.25 };

	/** Fa by site class A to E */
	private static final double[][] FA = { { 0.8, 0.8, 0.8, 0.8, 0.8 }, { 1.0, 1.0, 1.0, 1.0, 1.0 }, { 1.2, 1.2, 1.1, 1.0, 1.0 },
			{ 1.6, 1.4, 1.2, 1.1, 1.0 }, { 2.5, 1.7, 1.2, 0.9, 0.9 } };

	/** 1.0 s spectral accelerations (g) of the Fv columns */
	private static final double[] LONG_PERIOD_LEVELS = { 0.1, 0.2, 0.3, 0.4, 0.5 };

	/** Fv by site class A to E */
	private static final double[][] FV = { { 0.8, 0.8, 0.8, 0.8, 0.8 }, { 1.0, 1.0, 1.0, 1.0, 1.0 }, { 1.7, 1.6, 1.5, 1.4, 1.3 },
			{ 2.4, 2.0, 1.8, 1.6, 1.5 }, { 3.5, 3.2, 2.8, 2.4, 2.4 } };

	/** ratio of the 0.2 s spectral level to PGA used for PGA */
	private static final double PGA_TO_SHORT_PERIOD = 0.4;

	/**
	 * @param site the site (not used; the class is given)
	 * @param hazard the motion at the site on B/C rock, g for PGA and spectral values
	 * @param siteClass site class index, A is 0 and E is 4
	 * @param period the period label of the motion: "PGA", "PGV" or a period such as "0.2"
	 * @return the factor to multiply the motion by
	 */
	@Override
	public double getSiteAmplification(Site site, double hazard, int siteClass, String period) {
		if (siteClass < 0 || siteClass >= FA.length) {
			logger.debug("No NEHRP factors for site class " + HazardUtil.getSiteClass(siteClass));
			return 1.0;
		}
		if (period == null)
			return 1.0;
		if (period.trim().equalsIgnoreCase("PGA"))
			return interpolate(SHORT_PERIOD_LEVELS, FA[siteClass], hazard / PGA_TO_SHORT_PERIOD);
		if (period.trim().equalsIgnoreCase("PGV"))
			return interpolate(LONG_PERIOD_LEVELS, FV[siteClass], hazard);

		double seconds;
		try {
			seconds = Double.parseDouble(period.trim().split("\\s+")[0]);
		} catch (NumberFormatException e) {
			return 1.0;
		}
		if (seconds < 0.5)
			return interpolate(SHORT_PERIOD_LEVELS, FA[siteClass], hazard);
		return interpolate(LONG_PERIOD_LEVELS, FV[siteClass], hazard);
	}

	private static double interpolate(double[] levels, double[] factors, double level) {
		if (!(level > levels[0]))
			return factors[0];
		for (int i = 1; i < levels.length; i++) {
			if (level <= levels[i]) {
				double t = (level - levels[i - 1]) / (levels[i] - levels[i - 1]);
				return factors[i - 1] + t * (factors[i] - factors[i - 1]);
			}
		}
		return factors[factors.length - 1];
	}
}
