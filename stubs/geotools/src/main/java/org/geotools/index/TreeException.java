/* Stand-in for GeoTools 2.4's org.geotools.index.TreeException, written from this program's callers. */
package org.geotools.index;

/**
 * The spatial index could not be built or read.
 */
public class TreeException extends Exception {

	private static final long serialVersionUID = 1L;

	public TreeException(String message) {
		super(message);
	}

	public TreeException(String message, Throwable cause) {
		super(message, cause);
	}
}
