package ncsa.maeviz.solvers;

import ncsa.gis.util.CalcUtil;

/**
 * Period based normal curve of a building whose period is BuildingLowPeriodSolver.CUTOFF_PERIOD or
 * more: P(x) = Phi((ln x - mu) / sigma), where mu = param3 + param4 * period and sigma = param5.
 * The parameters 0 to 2 are the ones of the low period curve.
 */
public class BuildingHighPeriodSolver implements ComplexFragilitySolver {

	public double getValue(double x, double period, double param0, double param1, double param2,
			double param3, double param4, double param5) {
		return CalcUtil.logNormalDist(param3 + param4 * period, param5, x);
	}
}
