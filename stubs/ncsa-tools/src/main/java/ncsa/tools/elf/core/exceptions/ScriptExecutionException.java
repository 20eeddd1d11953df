/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core.exceptions;

/**
 * A task of a script failed. A Try container stops at it; anything else passes it on to the
 * caller of the script.
 */
public class ScriptExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ScriptExecutionException() {
		super();
	}

	public ScriptExecutionException(String message) {
		super(message);
	}

	public ScriptExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScriptExecutionException(Throwable cause) {
		super(cause);
	}
}
