/* Stand-in for GeoTools 2.4's org.geotools.styling.SelectedChannelTypeImpl, written from this program's callers. */
package org.geotools.styling;

public class SelectedChannelTypeImpl implements SelectedChannelType {

	private String channelName;

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String name) {
		this.channelName = name;
	}
}
