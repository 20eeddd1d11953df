/* Stand-in for GeoTools 2.4's org.geotools.map.event.MapBoundsEvent, written from this program's callers. */
package org.geotools.map.event;

import java.util.EventObject;

import org.geotools.map.MapContext;

/**
 * A change of a map context's area of interest.
 */
public class MapBoundsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MapBoundsEvent(MapContext source) {
		super(source);
	}
}
