/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core.exceptions;

/**
 * A pre-execution module could not be initialized.
 */
public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
