/*
 * Static helpers for a sample's sum, mean, population variance (divided by n, not n-1) and
 * standard deviation; an empty array gives NaN from the mean onward.
 */
package ncsa.maeviz.dtavista.tasks;

public class MeanStd {
	public static double sum(double[] vec) {
		double total = 0;
		for (int i = 0; i < vec.length; i++) {
			total = vec[i] + total;
		}
		return total;
	}

	public static double average(double vec[]) {
		double mean = 0;
		mean = sum(vec) / vec.length;
		return mean;
	}

	public static double var(double[] vec) {
		double mean = average(vec);
		double var = 0.0;
		for (int i = 0; i < vec.length; i++) {
			var = var + (vec[i] - mean) * (vec[i] - mean);
		}
		var = var / (vec.length);
		return var;
	}

	public static double std(double[] vec) {
		double std = 0;
		double var = var(vec);
		std = Math.sqrt(var);
		return std;
	}
}
