// Stand-in for JAI's javax.media.jai.Interpolation, which no registry serves: a resampling rule that
// weighs the samples around a point by where the point falls between them. The position is rounded
// to a grid of 2^subsampleBits steps per sample, as JAI does.
package javax.media.jai;

public abstract class Interpolation {
	protected final int subsampleBits;

	protected Interpolation(int subsampleBits) {
		this.subsampleBits = subsampleBits;
	}

	/** How many samples across one interpolation reads. */
	public abstract int getWidth();

	/**
	 * The value at fraction xfrac (0..1) between the middle samples of a row of getWidth() samples;
	 * for a width of 4 the point lies between samples[1] and samples[2].
	 */
	public abstract double interpolateH(double[] samples, float xfrac);

	/** The value at (xfrac, yfrac) in a block of getWidth() rows of getWidth() samples. */
	public double interpolate(double[][] samples, float xfrac, float yfrac) {
		double[] column = new double[samples.length];
		for (int i = 0; i < samples.length; i++)
			column[i] = interpolateH(samples[i], xfrac);
		return interpolateH(column, yfrac);
	}

	/** The fraction rounded down to the subsample grid. */
	protected double quantize(float frac) {
		int steps = 1 << subsampleBits;
		return Math.floor(frac * steps) / steps;
	}
}
