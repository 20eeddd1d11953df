/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.events.exceptions;

/**
 * The event support could not be set up, e.g. a producer agent without a filter.
 */
public class EventSupportException extends Exception {

	private static final long serialVersionUID = 1L;

	public EventSupportException(String message) {
		super(message);
	}

	public EventSupportException(String message, Throwable cause) {
		super(message, cause);
	}
}
