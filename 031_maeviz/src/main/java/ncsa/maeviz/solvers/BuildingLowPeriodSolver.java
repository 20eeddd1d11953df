package ncsa.maeviz.solvers;

import ncsa.gis.util.CalcUtil;

/**
 * Period based normal curve of a building whose period is below CUTOFF_PERIOD. The log of the
 * demand is normal, with a mean that grows linearly with the period: P(x) = Phi((ln x - mu) /
 * sigma), where mu = param0 + param1 * period and sigma = param2. The parameters 3 to 5 are the
 * ones of the high period curve (BuildingHighPeriodSolver).
 */
public class BuildingLowPeriodSolver implements ComplexFragilitySolver {

	/**
	 * Period (seconds) that divides the low period curve from the high period curve: the corner of
	 * the design spectrum, where the constant acceleration part ends.
	 */
	public static final double CUTOFF_PERIOD = 0.5;

	public double getValue(double x, double period, double param0, double param1, double param2,
			double param3, double param4, double param5) {
		return CalcUtil.logNormalDist(param0 + param1 * period, param2, x);
	}
}
