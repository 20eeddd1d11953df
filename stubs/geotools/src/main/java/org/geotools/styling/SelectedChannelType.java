/* Stand-in for GeoTools 2.4's org.geotools.styling.SelectedChannelType, written from this program's callers. */
package org.geotools.styling;

/**
 * Names a raster band ("1" for the first).
 */
public interface SelectedChannelType {

	String getChannelName();

	void setChannelName(String name);
}
