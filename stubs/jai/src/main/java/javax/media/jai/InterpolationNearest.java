// Stand-in for JAI's javax.media.jai.InterpolationNearest, which no registry serves: takes the
// nearer of the two samples.
package javax.media.jai;

public class InterpolationNearest extends Interpolation {

	public InterpolationNearest() {
		super(0);
	}

	public int getWidth() {
		return 2;
	}

	public double interpolateH(double[] samples, float xfrac) {
		return xfrac < 0.5f ? samples[0] : samples[1];
	}
}
