/*
 * Each constructor passes the collection or source, the style and the optional layer name straight
 * to the matching GISMapLayer constructor, which holds all the layer behavior.
 */
package ncsa.gis.types;

import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.geotools.styling.Style;

/**
 * Map layer built directly from a GeoTools feature collection or feature source.
 * 
 */
public class CollectionMapLayer extends GISMapLayer {

    public CollectionMapLayer(FeatureCollection fc, Style s, String layerName) {
        super(fc, s, layerName);
    }

    /**
     * Constructors without a layer name leave naming to the two-argument GISMapLayer constructors.
     */
    public CollectionMapLayer(FeatureCollection fc, Style s) {
        super(fc, s);
    }

    public CollectionMapLayer(FeatureSource fs, Style s, String layerName) {
        super(fs, s, layerName);
    }

    public CollectionMapLayer(FeatureSource fs, Style s) {
        super(fs, s);
    }

}
