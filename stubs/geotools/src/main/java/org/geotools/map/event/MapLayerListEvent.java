/* Stand-in for GeoTools 2.4's org.geotools.map.event.MapLayerListEvent, written from this program's callers. */
package org.geotools.map.event;

import java.util.EventObject;

import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;

/**
 * A change in a map context's layer list, naming the layer concerned.
 */
public class MapLayerListEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final MapLayer layer;

	public MapLayerListEvent(MapContext source, MapLayer layer) {
		super(source);
		this.layer = layer;
	}

	public MapLayer getLayer() {
		return layer;
	}
}
