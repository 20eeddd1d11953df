/* Stand-in for GeoAPI 2.1's org.opengis.coverage.grid.Format, written from this program's callers. */
package org.opengis.coverage.grid;

import org.opengis.parameter.ParameterValueGroup;

/**
 * A grid coverage file format.
 */
public interface Format {

	String getName();

	/** A new group of the parameters a writer of this format takes, set to their defaults. */
	ParameterValueGroup getWriteParameters();
}
