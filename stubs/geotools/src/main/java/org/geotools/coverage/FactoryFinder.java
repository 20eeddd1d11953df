/* Stand-in for GeoTools 2.4's org.geotools.coverage.FactoryFinder, written from this program's callers. */
package org.geotools.coverage;

import java.awt.RenderingHints;

import org.geotools.coverage.grid.GridCoverageFactory;

/**
 * Hands out the coverage factories.
 */
public final class FactoryFinder {

	private static final GridCoverageFactory GRID_COVERAGE_FACTORY = new GridCoverageFactory();

	private FactoryFinder() {
	}

	/** The grid coverage factory; hints may be null. */
	public static GridCoverageFactory getGridCoverageFactory(RenderingHints hints) {
		return GRID_COVERAGE_FACTORY;
	}
}
