/* Stand-in for GeoAPI 2.1's org.opengis.coverage.grid.GridCoverageReader, written from this program's callers. */
package org.opengis.coverage.grid;

import java.io.IOException;

import org.opengis.parameter.GeneralParameterValue;

/**
 * Reads a grid coverage from a source.
 */
public interface GridCoverageReader {

	Format getFormat();

	GridCoverage read(GeneralParameterValue[] parameters) throws IOException;

	void dispose() throws IOException;
}
