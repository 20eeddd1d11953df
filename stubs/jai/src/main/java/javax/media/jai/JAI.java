// Stand-in for JAI's javax.media.jai.JAI, which no registry serves: only its rendering hint key for
// the interpolation to use when an image is resampled.
package javax.media.jai;

import java.awt.RenderingHints;

public final class JAI {

	/** The hint whose value is the Interpolation a renderer resamples images with. */
	public static final RenderingHints.Key KEY_INTERPOLATION = new RenderingHints.Key(1) {
		public boolean isCompatibleValue(Object value) {
			return value instanceof Interpolation;
		}

		public String toString() {
			return "Interpolation";
		}
	};

	private JAI() {
	}
}
