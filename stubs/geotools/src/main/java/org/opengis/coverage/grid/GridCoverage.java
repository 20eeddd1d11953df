/* Stand-in for GeoAPI 2.1's org.opengis.coverage.grid.GridCoverage, written from this program's callers. */
package org.opengis.coverage.grid;

import org.opengis.coverage.PointOutsideCoverageException;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Values on a regular grid of cells over an envelope.
 */
public interface GridCoverage {

	Envelope getEnvelope();

	CoordinateReferenceSystem getCoordinateReferenceSystem();

	GridGeometry getGridGeometry();

	/** The grid's number of columns and rows. */
	int[] getOptimalDataBlockSizes();

	/**
	 * The values of every band in the cell holding the point, in dest if it is not null.
	 *
	 * @throws PointOutsideCoverageException if the point is outside the grid
	 */
	double[] evaluate(DirectPosition point, double[] dest) throws PointOutsideCoverageException;
}
