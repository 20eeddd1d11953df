/* Stand-in for GeoTools 2.4's org.geotools.filter.IllegalFilterException, written from this program's callers. */
package org.geotools.filter;

/**
 * A filter or expression was built with parts that do not fit it. The program catches it around
 * calls that declare no exception, so it is unchecked.
 */
public class IllegalFilterException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public IllegalFilterException(String message) {
		super(message);
	}
}
