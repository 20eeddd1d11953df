/* Stand-in for GeoTools 2.4's org.geotools.referencing.operation.DefaultCoordinateOperationFactory, written from this program's callers. */
package org.geotools.referencing.operation;

import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.CoordinateOperation;
import org.opengis.referencing.operation.CoordinateOperationFactory;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.OperationNotFoundException;

/**
 * Creates operations through {@link CRS#findMathTransform}.
 */
public class DefaultCoordinateOperationFactory implements CoordinateOperationFactory {

	public CoordinateOperation createOperation(CoordinateReferenceSystem sourceCRS,
			CoordinateReferenceSystem targetCRS) throws OperationNotFoundException, FactoryException {
		final MathTransform transform = CRS.findMathTransform(sourceCRS, targetCRS);
		// The operation holds only the transform, unlike GeoTools, whose operations also give
		// their source and target systems.
		return new CoordinateOperation() {
			public MathTransform getMathTransform() {
				return transform;
			}
		};
	}
}
