package ncsa.maeviz.solvers;

import ncsa.gis.util.CalcUtil;

/**
 * Normal curve of the demand itself: P(x) = Phi((x - mean) / stdDev).
 */
public class NormalSolver implements FragilitySolver {

	public double getValue(double mean, double stdDev, double x) {
		// The log-normal distribution at e^x is the normal distribution at x, since ln(e^x) = x.
		return CalcUtil.logNormalDist(mean, stdDev, Math.exp(x));
	}
}
