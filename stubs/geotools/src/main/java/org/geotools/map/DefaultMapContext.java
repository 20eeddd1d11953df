/* Stand-in for GeoTools 2.4's org.geotools.map.DefaultMapContext, written from this program's callers. */
package org.geotools.map;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.event.MapBoundsEvent;
import org.geotools.map.event.MapBoundsListener;
import org.geotools.map.event.MapLayerEvent;
import org.geotools.map.event.MapLayerListEvent;
import org.geotools.map.event.MapLayerListListener;
import org.geotools.map.event.MapLayerListener;
import org.geotools.styling.Style;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A map context that tells its list listeners of every layer added, removed, moved or changed, and
 * its bounds listeners of every new area of interest.
 */
public class DefaultMapContext implements MapContext {

	private static final Logger logger = Logger.getLogger(DefaultMapContext.class);

	private final CoordinateReferenceSystem crs;
	private final List<MapLayer> layers = new ArrayList<MapLayer>();
	private ReferencedEnvelope areaOfInterest;
	private final List<MapLayerListListener> listListeners = new ArrayList<MapLayerListListener>();
	private final List<MapBoundsListener> boundsListeners = new ArrayList<MapBoundsListener>();

	/** Passes a layer's own changes on to the list listeners. */
	private final MapLayerListener layerListener = new MapLayerListener() {
		public void layerChanged(MapLayerEvent event) {
			changed(event);
		}

		public void layerShown(MapLayerEvent event) {
			changed(event);
		}

		public void layerHidden(MapLayerEvent event) {
			changed(event);
		}

		private void changed(MapLayerEvent event) {
			MapLayer layer = (MapLayer) event.getSource();
			fire(new MapLayerListEvent(DefaultMapContext.this, layer), 2);
		}
	};

	public DefaultMapContext(CoordinateReferenceSystem crs) {
		this.crs = crs;
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}

	public boolean addLayer(MapLayer layer) {
		addLayer(layers.size(), layer);
		// The layer is added and true returned even when the context already holds it, where
		// GeoTools returns false for such a layer and leaves the list unchanged.
		return true;
	}

	public void addLayer(int index, MapLayer layer) {
		layers.add(index, layer);
		layer.addMapLayerListener(layerListener);
		fire(new MapLayerListEvent(this, layer), 0);
	}

	public void addLayer(FeatureCollection collection, Style style) {
		addLayer(new DefaultMapLayer(collection, style));
	}

	public MapLayer removeLayer(int index) {
		MapLayer layer = layers.remove(index);
		layer.removeMapLayerListener(layerListener);
		fire(new MapLayerListEvent(this, layer), 1);
		return layer;
	}

	public boolean removeLayer(MapLayer layer) {
		int index = layers.indexOf(layer);
		if (index < 0) {
			return false;
		}
		removeLayer(index);
		return true;
	}

	public void moveLayer(int sourcePosition, int destPosition) {
		MapLayer layer = layers.remove(sourcePosition);
		layers.add(destPosition, layer);
		fire(new MapLayerListEvent(this, layer), 3);
	}

	public MapLayer getLayer(int index) {
		return layers.get(index);
	}

	public MapLayer[] getLayers() {
		return layers.toArray(new MapLayer[layers.size()]);
	}

	public int getLayerCount() {
		return layers.size();
	}

	public int indexOf(MapLayer layer) {
		return layers.indexOf(layer);
	}

	public ReferencedEnvelope getLayerBounds() throws IOException {
		ReferencedEnvelope result = null;
		for (MapLayer layer : layers) {
			ReferencedEnvelope b = layer.getBounds();
			if (b == null || b.isNull()) {
				continue;
			}
			if (crs != null && b.getCoordinateReferenceSystem() != null) {
				try {
					b = b.transform(crs, true);
				} catch (Exception e) {
					logger.warn("Could not bring the bounds of " + layer.getTitle() + " into the map's system", e);
				}
			}
			if (result == null) {
				result = new ReferencedEnvelope(b, crs);
			} else {
				result.expandToInclude(b);
			}
		}
		return result;
	}

	public ReferencedEnvelope getAreaOfInterest() {
		return areaOfInterest;
	}

	public void setAreaOfInterest(ReferencedEnvelope areaOfInterest) {
		this.areaOfInterest = areaOfInterest;
		MapBoundsEvent event = new MapBoundsEvent(this);
		// The last listener added hears first: a map pane adds its own listener after the ones
		// that read the pane's area, and must have taken the new area before they read it.
		List<MapBoundsListener> listeners = new ArrayList<MapBoundsListener>(boundsListeners);
		for (int i = listeners.size() - 1; i >= 0; i--) {
			listeners.get(i).mapBoundsChanged(event);
		}
	}

	public void addMapLayerListListener(MapLayerListListener listener) {
		listListeners.add(listener);
	}

	public void removeMapLayerListListener(MapLayerListListener listener) {
		listListeners.remove(listener);
	}

	public void addMapBoundsListener(MapBoundsListener listener) {
		boundsListeners.add(listener);
	}

	public void removeMapBoundsListener(MapBoundsListener listener) {
		boundsListeners.remove(listener);
	}

	/** kind: 0 added, 1 removed, 2 changed, 3 moved. */
	private void fire(MapLayerListEvent event, int kind) {
		for (MapLayerListListener l : new ArrayList<MapLayerListListener>(listListeners)) {
			switch (kind) {
			case 0:
				l.layerAdded(event);
				break;
			case 1:
				l.layerRemoved(event);
				break;
			case 2:
				l.layerChanged(event);
				break;
			default:
				l.layerMoved(event);
			}
		}
	}
}
