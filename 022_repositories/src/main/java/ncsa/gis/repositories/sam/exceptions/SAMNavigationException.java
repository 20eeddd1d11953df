package ncsa.gis.repositories.sam.exceptions;

/**
 * Thrown when a collection of a SAM repository can't be reached or created.
 */
public class SAMNavigationException extends Exception {

	public SAMNavigationException(String message) {
		super(message);
	}

	public SAMNavigationException(String message, Throwable cause) {
		super(message, cause);
	}

}
