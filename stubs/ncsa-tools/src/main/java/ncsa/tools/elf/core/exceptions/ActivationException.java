/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core.exceptions;

/**
 * A pre-execution module could not be activated before its script ran.
 */
public class ActivationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActivationException(String message) {
		super(message);
	}

	public ActivationException(String message, Throwable cause) {
		super(message, cause);
	}
}
