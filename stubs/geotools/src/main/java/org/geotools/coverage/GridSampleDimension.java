/* Stand-in for GeoTools 2.4's org.geotools.coverage.GridSampleDimension, written from this program's callers. */
package org.geotools.coverage;

import java.awt.Color;

/**
 * Describes one band of a coverage: its name, value range and display colours.
 */
public class GridSampleDimension {

	private final String description;
	private final double minimum;
	private final double maximum;
	private final Color[] colors;

	public GridSampleDimension(String description, double minimum, double maximum, Color[] colors) {
		this.description = description;
		this.minimum = minimum;
		this.maximum = maximum;
		this.colors = colors;
	}

	public String getDescription() {
		return description;
	}

	public double getMinimumValue() {
		return minimum;
	}

	public double getMaximumValue() {
		return maximum;
	}

	/** The colours from the lowest to the highest value, or null. */
	public Color[] getColors() {
		return colors;
	}
}
