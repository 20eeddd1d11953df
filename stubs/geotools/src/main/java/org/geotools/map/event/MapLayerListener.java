/* Stand-in for GeoTools 2.4's org.geotools.map.event.MapLayerListener, written from this program's callers. */
package org.geotools.map.event;

import java.util.EventListener;

/**
 * Told when a map layer changes, is shown or is hidden.
 */
public interface MapLayerListener extends EventListener {

	void layerChanged(MapLayerEvent event);

	void layerShown(MapLayerEvent event);

	void layerHidden(MapLayerEvent event);
}
