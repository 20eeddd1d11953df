/* Stand-in for GeoTools 2.4's org.geotools.map.MapContext, written from this program's callers. */
package org.geotools.map;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.event.MapBoundsListener;
import org.geotools.map.event.MapLayerListListener;
import org.geotools.styling.Style;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * The layers of a map, drawn first to last, and the area of interest shown.
 */
public interface MapContext {

	CoordinateReferenceSystem getCoordinateReferenceSystem();

	boolean addLayer(MapLayer layer);

	void addLayer(int index, MapLayer layer);

	void addLayer(FeatureCollection collection, Style style);

	MapLayer removeLayer(int index);

	boolean removeLayer(MapLayer layer);

	void moveLayer(int sourcePosition, int destPosition);

	MapLayer getLayer(int index);

	MapLayer[] getLayers();

	int getLayerCount();

	int indexOf(MapLayer layer);

	/** The union of the layers' bounds in this context's system, or null when no layer has bounds. */
	ReferencedEnvelope getLayerBounds() throws IOException;

	ReferencedEnvelope getAreaOfInterest();

	void setAreaOfInterest(ReferencedEnvelope areaOfInterest);

	void addMapLayerListListener(MapLayerListListener listener);

	void removeMapLayerListListener(MapLayerListListener listener);

	void addMapBoundsListener(MapBoundsListener listener);

	void removeMapBoundsListener(MapBoundsListener listener);
}
