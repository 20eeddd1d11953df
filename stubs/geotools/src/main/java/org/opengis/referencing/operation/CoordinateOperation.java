/* Stand-in for GeoAPI 2.1's org.opengis.referencing.operation.CoordinateOperation, written from this program's callers. */
package org.opengis.referencing.operation;

/**
 * A change of coordinates from a source to a target reference system.
 */
public interface CoordinateOperation {

	MathTransform getMathTransform();
}
