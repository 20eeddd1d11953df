package ncsa.maeviz.solvers;

import ncsa.gis.util.CalcUtil;

/**
 * Log-normal curve given by the mean and standard deviation of the log of the demand:
 * P(x) = Phi((ln x - mu) / sigma), and 0 at x = 0.
 */
public class LogNormalSolver implements FragilitySolver {

	public double getValue(double mu, double sigma, double x) {
		return CalcUtil.logNormalDist(mu, sigma, x);
	}
}
