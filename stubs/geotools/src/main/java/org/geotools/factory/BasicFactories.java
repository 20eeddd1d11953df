/* Stand-in for GeoTools 2.4's org.geotools.factory.BasicFactories, written from this program's callers. */
package org.geotools.factory;

import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.opengis.referencing.operation.CoordinateOperationFactory;

/**
 * Hands out the referencing factories.
 */
public class BasicFactories {

	private static final BasicFactories DEFAULT = new BasicFactories();

	public static BasicFactories getDefault() {
		return DEFAULT;
	}

	public CoordinateOperationFactory getCoordinateOperationFactory() {
		return new DefaultCoordinateOperationFactory();
	}
}
