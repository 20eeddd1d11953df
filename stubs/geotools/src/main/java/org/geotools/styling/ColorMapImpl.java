/* Stand-in for GeoTools 2.4's org.geotools.styling.ColorMapImpl, written from this program's callers. */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

public class ColorMapImpl implements ColorMap {

	private int type = TYPE_RAMP;
	private boolean extendedColors;
	private final List<ColorMapEntry> entries = new ArrayList<ColorMapEntry>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getExtendedColors() {
		return extendedColors;
	}

	public void setExtendedColors(boolean extended) {
		this.extendedColors = extended;
	}

	public ColorMapEntry[] getColorMapEntries() {
		return entries.toArray(new ColorMapEntry[entries.size()]);
	}

	public void addColorMapEntry(ColorMapEntry entry) {
		entries.add(entry);
	}
}
