/* Stand-in for GeoTools 2.4's org.geotools.brewer.color.BrewerPalette, written from this program's callers. */
package org.geotools.brewer.color;

import java.awt.Color;

/**
 * A named list of colours, from which palettes of fewer colours are taken.
 */
public class BrewerPalette {

	private final String name;
	private final String description;
	private final int type;
	private final Color[] colors;

	public BrewerPalette(String name, String description, int type, Color[] colors) {
		this.name = name;
		this.description = description;
		this.type = type;
		this.colors = colors.clone();
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** ColorBrewer.SEQUENTIAL, DIVERGING or QUALITATIVE. */
	public int getType() {
		return type;
	}

	public int getMaxColors() {
		return colors.length;
	}

	/**
	 * count colours. A qualitative palette gives its first colours; the others give colours
	 * spread evenly from the first to the last, so the ends of the scale stay in.
	 */
	public Color[] getColors(int count) {
		Color[] result = new Color[count];
		for (int i = 0; i < count; i++) {
			int index;
			if (type == ColorBrewer.QUALITATIVE) {
				index = i % colors.length;
			} else {
				index = count == 1 ? 0 : (int) Math.round((double) i * (colors.length - 1) / (count - 1));
			}
			result[i] = colors[index];
		}
		return result;
	}

	public String toString() {
		return name;
	}
}
