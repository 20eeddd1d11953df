/* Stand-in for GeoTools 2.4's org.geotools.data.DataSourceException, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;

/**
 * A data store failure.
 */
public class DataSourceException extends IOException {

	private static final long serialVersionUID = 1L;

	public DataSourceException(String message) {
		super(message);
	}

	public DataSourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
