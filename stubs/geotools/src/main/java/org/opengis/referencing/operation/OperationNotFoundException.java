/* Stand-in for GeoAPI 2.1's org.opengis.referencing.operation.OperationNotFoundException, written from this program's callers. */
package org.opengis.referencing.operation;

import org.opengis.referencing.FactoryException;

/**
 * Thrown when no operation links two coordinate reference systems.
 */
public class OperationNotFoundException extends FactoryException {

	private static final long serialVersionUID = 1L;

	public OperationNotFoundException(String message) {
		super(message);
	}
}
