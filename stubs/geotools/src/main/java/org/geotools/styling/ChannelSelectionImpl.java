/* Stand-in for GeoTools 2.4's org.geotools.styling.ChannelSelectionImpl, written from this program's callers. */
package org.geotools.styling;

public class ChannelSelectionImpl implements ChannelSelection {

	private SelectedChannelType gray;

	public SelectedChannelType getGrayChannel() {
		return gray;
	}

	public void setGrayChannel(SelectedChannelType gray) {
		this.gray = gray;
	}
}
