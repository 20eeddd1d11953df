/* Stand-in for GeoTools 2.4's org.geotools.map.event.MapBoundsListener, written from this program's callers. */
package org.geotools.map.event;

import java.util.EventListener;

/**
 * Told when a map context's area of interest changes.
 */
public interface MapBoundsListener extends EventListener {

	void mapBoundsChanged(MapBoundsEvent event);
}
