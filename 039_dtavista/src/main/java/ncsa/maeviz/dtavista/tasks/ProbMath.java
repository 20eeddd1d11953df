package ncsa.maeviz.dtavista.tasks;

import ncsa.gis.util.CalcUtil;

/**
 * Probability functions of the risk analysis.
 */
public class ProbMath {

	/**
	 * The standard normal cumulative distribution at x: the lognormal distribution of e^x with
	 * mean 0 and deviation 1.
	 */
	public static double normalCdf(double x) {
		return CalcUtil.logNormalDist(0, 1, Math.exp(x));
	}
}
