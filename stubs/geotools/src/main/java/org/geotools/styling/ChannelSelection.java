/* Stand-in for GeoTools 2.4's org.geotools.styling.ChannelSelection, written from this program's callers. */
package org.geotools.styling;

/**
 * The raster band a colour map is applied to.
 */
public interface ChannelSelection {

	SelectedChannelType getGrayChannel();

	void setGrayChannel(SelectedChannelType gray);
}
