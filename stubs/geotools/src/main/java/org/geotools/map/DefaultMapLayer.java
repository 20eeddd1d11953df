/* Stand-in for GeoTools 2.4's org.geotools.map.DefaultMapLayer, written from this program's callers. */
package org.geotools.map;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.geotools.data.DataUtilities;
import org.geotools.data.DefaultQuery;
import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.event.MapLayerEvent;
import org.geotools.map.event.MapLayerListener;
import org.geotools.styling.Style;
import org.opengis.filter.Filter;

/**
 * A map layer over a feature source. Every setter tells the layer's listeners, even when the value
 * is unchanged.
 */
public class DefaultMapLayer implements MapLayer {

	private static final Logger logger = Logger.getLogger(DefaultMapLayer.class);

	private final FeatureSource featureSource;
	private Style style;
	private String title;
	private boolean visible = true;
	private Query query;
	private final List<MapLayerListener> listeners = new ArrayList<MapLayerListener>();

	public DefaultMapLayer(FeatureSource featureSource, Style style, String title) {
		this.featureSource = featureSource;
		this.style = style;
		this.title = title;
		FeatureType schema = featureSource.getSchema();
		this.query = new DefaultQuery(schema == null ? null : schema.getTypeName(), Filter.INCLUDE);
	}

	public DefaultMapLayer(FeatureSource featureSource, Style style) {
		this(featureSource, style, "");
	}

	public DefaultMapLayer(FeatureCollection collection, Style style, String title) {
		this(DataUtilities.source(collection), style, title);
	}

	public DefaultMapLayer(FeatureCollection collection, Style style) {
		this(collection, style, "");
	}

	public FeatureSource getFeatureSource() {
		return featureSource;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
		fire(false);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		fire(false);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		// GeoTools returns without an event when the visibility is unchanged; here layerShown or
		// layerHidden is sent on every call.
		this.visible = visible;
		fire(true);
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
		fire(false);
	}

	public ReferencedEnvelope getBounds() {
		try {
			GeometryAttributeType geometry = featureSource.getSchema().getDefaultGeometry();
			return new ReferencedEnvelope(featureSource.getBounds(), geometry == null ? null : geometry
					.getCoordinateSystem());
		} catch (IOException e) {
			logger.error("Could not read the bounds of layer " + title, e);
			return null;
		}
	}

	public void addMapLayerListener(MapLayerListener listener) {
		listeners.add(listener);
	}

	public void removeMapLayerListener(MapLayerListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners of a change; a change of visibility as the layer shown or hidden. */
	private void fire(boolean visibilityChanged) {
		MapLayerEvent event = new MapLayerEvent(this);
		for (MapLayerListener l : new ArrayList<MapLayerListener>(listeners)) {
			if (!visibilityChanged) {
				l.layerChanged(event);
			} else if (visible) {
				l.layerShown(event);
			} else {
				l.layerHidden(event);
			}
		}
	}
}
