/* Stand-in for GeoTools 2.4's org.geotools.map.event.MapLayerListListener, written from this program's callers. */
package org.geotools.map.event;

import java.util.EventListener;

/**
 * Told when layers are added to, removed from, changed in or moved within a map context.
 */
public interface MapLayerListListener extends EventListener {

	void layerAdded(MapLayerListEvent event);

	void layerRemoved(MapLayerListEvent event);

	void layerChanged(MapLayerListEvent event);

	void layerMoved(MapLayerListEvent event);
}
