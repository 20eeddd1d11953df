// Stand-in for JAI's javax.media.jai.InterpolationBicubic, which no registry serves: cubic
// convolution over four samples (the kernel with a = -0.5), at a position rounded to
// 2^subsampleBits steps.
package javax.media.jai;

public class InterpolationBicubic extends Interpolation {

	public InterpolationBicubic(int subsampleBits) {
		super(subsampleBits);
	}

	public int getWidth() {
		return 4;
	}

	public double interpolateH(double[] s, float xfrac) {
		double t = quantize(xfrac);
		return s[0] * weight(1 + t) + s[1] * weight(t) + s[2] * weight(1 - t) + s[3] * weight(2 - t);
	}

	/** The cubic convolution kernel at distance d from a sample. */
	private static double weight(double d) {
		double a = -0.5;
		if (d <= 1)
			return (a + 2) * d * d * d - (a + 3) * d * d + 1;
		return a * d * d * d - 5 * a * d * d + 8 * a * d - 4 * a;
	}
}
