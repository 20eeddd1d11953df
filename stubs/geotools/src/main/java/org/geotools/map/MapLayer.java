/* Stand-in for GeoTools 2.4's org.geotools.map.MapLayer, written from this program's callers. */
package org.geotools.map;

import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.event.MapLayerListener;
import org.geotools.styling.Style;

/**
 * Features drawn with a style, under a title, shown or hidden.
 */
public interface MapLayer {

	FeatureSource getFeatureSource();

	Style getStyle();

	void setStyle(Style style);

	String getTitle();

	void setTitle(String title);

	boolean isVisible();

	void setVisible(boolean visible);

	/** The query selecting the features drawn; its filter is never null. */
	Query getQuery();

	void setQuery(Query query);

	/** The bounds of the layer's features, or null if they cannot be read. */
	ReferencedEnvelope getBounds();

	void addMapLayerListener(MapLayerListener listener);

	void removeMapLayerListener(MapLayerListener listener);
}
