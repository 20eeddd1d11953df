/* Stand-in for GeoTools 2.4's org.geotools.styling.ColorMap, written from this program's callers. */
package org.geotools.styling;

/**
 * Colours for raster values, from the lowest quantity to the highest.
 */
public interface ColorMap {

	/** Colours are interpolated between the entries. */
	int TYPE_RAMP = 1;

	/** Each entry colours the values up to its quantity. */
	int TYPE_INTERVALS = 2;

	/** Each entry colours only its exact quantity. */
	int TYPE_VALUES = 3;

	int getType();

	void setType(int type);

	boolean getExtendedColors();

	void setExtendedColors(boolean extended);

	ColorMapEntry[] getColorMapEntries();

	void addColorMapEntry(ColorMapEntry entry);
}
