/* Stand-in for GeoTools 2.4's org.geotools.map.event.MapLayerEvent, written from this program's callers. */
package org.geotools.map.event;

import java.util.EventObject;

import org.geotools.map.MapLayer;

/**
 * A change of a map layer.
 */
public class MapLayerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MapLayerEvent(MapLayer source) {
		super(source);
	}
}
