/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.events.exceptions;

/**
 * An event could not be delivered by the event support.
 */
public class EventHandlingException extends Exception {

	private static final long serialVersionUID = 1L;

	public EventHandlingException(String message) {
		super(message);
	}

	public EventHandlingException(String message, Throwable cause) {
		super(message, cause);
	}
}
