/* Stand-in for GeoAPI 2.1's org.opengis.coverage.grid.GridCoverageWriter, written from this program's callers. */
package org.opengis.coverage.grid;

import java.io.IOException;

import org.opengis.parameter.GeneralParameterValue;

/**
 * Writes a grid coverage to a destination.
 */
public interface GridCoverageWriter {

	Format getFormat();

	void write(GridCoverage coverage, GeneralParameterValue[] parameters) throws IOException;

	void dispose() throws IOException;
}
