/* Stand-in for GeoAPI 2.1's org.opengis.coverage.grid.GridGeometry, written from this program's callers. */
package org.opengis.coverage.grid;

import org.opengis.referencing.operation.MathTransform;

/**
 * How a grid's cells lie in coordinates.
 */
public interface GridGeometry {

	/** The transform from a cell's (column, row) to the coordinates of the cell's centre. */
	MathTransform getGridToCoordinateSystem();
}
