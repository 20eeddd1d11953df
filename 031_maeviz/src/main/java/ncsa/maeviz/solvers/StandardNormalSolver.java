package ncsa.maeviz.solvers;

import ncsa.gis.util.CalcUtil;

/**
 * Standard fragility curve given by the median demand and the log standard deviation beta: the
 * standard normal distribution of ln(x / median) / beta, that is P(x) = Phi(ln(x / median) / beta).
 * At x = median the probability is 0.5.
 */
public class StandardNormalSolver implements FragilitySolver {

	public double getValue(double median, double beta, double x) {
		return CalcUtil.logNormalDist(Math.log(median), beta, x);
	}
}
