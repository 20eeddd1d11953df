package ncsa.maeviz.solvers;

/**
 * Gives the probability of a fragility curve that depends on the demand and on the structure's
 * period, described by six parameters.
 */
public interface ComplexFragilitySolver {

	/**
	 * @param x the demand, for example a spectral acceleration
	 * @param period the structure's period in seconds
	 * @return the probability, between 0 and 1
	 */
	public double getValue(double x, double period, double param0, double param1, double param2,
			double param3, double param4, double param5);
}
