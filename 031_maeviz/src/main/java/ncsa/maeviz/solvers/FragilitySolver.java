package ncsa.maeviz.solvers;

/**
 * Gives the probability a fragility curve of one demand value reaches at that value. The curve is
 * described by two numbers, its median and its beta, whose meaning depends on the solver.
 */
public interface FragilitySolver {

	/**
	 * @param median the curve's median (for the log-normal solver the mean of the log of the demand)
	 * @param beta the curve's dispersion
	 * @param x the demand, for example a spectral acceleration
	 * @return the probability, between 0 and 1
	 */
	public double getValue(double median, double beta, double x);
}
