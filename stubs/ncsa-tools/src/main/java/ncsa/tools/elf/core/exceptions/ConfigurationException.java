/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core.exceptions;

/**
 * The ELF platform could not be configured. The code, which tells the failing step, leads the
 * message, e.g. "[-2] problem adding event producer agent".
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(int code, String message, Throwable cause) {
		super("[" + code + "] " + message, cause);
	}
}
