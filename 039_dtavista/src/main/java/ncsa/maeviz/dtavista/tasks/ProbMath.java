package ncsa.maeviz.dtavista.tasks;

/**
 * Probability functions of the risk analysis.
 */
public class ProbMath {

	/**
	 * The standard normal cumulative distribution at x, by the complementary error function
	 * (Numerical Recipes' Chebyshev fit, error below 1.2e-7).
	 */
	public static double normalCdf(double x) {
		double z = Math.abs(x) / Math.sqrt(2.0);
		double t = 1.0 / (1.0 + 0.5 * z);
		double erfc = t * Math.exp(-z * z - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
				+ t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587
				+ t * (-0.82215223 + t * 0.17087277)))))))));
		return x >= 0 ? 1.0 - 0.5 * erfc : 0.5 * erfc;
	}
}
