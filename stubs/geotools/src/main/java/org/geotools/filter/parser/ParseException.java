/* Stand-in for GeoTools 2.4's org.geotools.filter.parser.ParseException, written from this program's callers. */
package org.geotools.filter.parser;

/**
 * The filter text could not be parsed.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
