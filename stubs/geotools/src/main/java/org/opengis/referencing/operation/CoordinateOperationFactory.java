/* Stand-in for GeoAPI 2.1's org.opengis.referencing.operation.CoordinateOperationFactory, written from this program's callers. */
package org.opengis.referencing.operation;

import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Creates the operation that converts coordinates between two reference systems.
 */
public interface CoordinateOperationFactory {

	CoordinateOperation createOperation(CoordinateReferenceSystem sourceCRS,
			CoordinateReferenceSystem targetCRS) throws OperationNotFoundException, FactoryException;
}
