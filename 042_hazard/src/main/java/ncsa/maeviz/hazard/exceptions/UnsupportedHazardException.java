package ncsa.maeviz.hazard.exceptions;

/**
 * Thrown when a hazard source (an attenuation model, a scenario earthquake or a hazard raster)
 * cannot give the requested hazard type or period.
 */
public class UnsupportedHazardException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedHazardException(String message) {
		super(message);
	}
}
