/*
 * Wraps a delegate FeatureSource and rewrites each feature it returns into one fixed point schema
 * named "Bridge" with the_geom, Class and ID attributes. Listener, bounds, count and data-store
 * calls go straight to the delegate. All three getFeatures overloads fetch from the delegate, then
 * copy each feature attribute by attribute into a new feature of the fixed type, following the
 * name mapping in the dataset properties. The copies are gathered in a GISFeatureCollection named
 * after the dataset. getSchema reports the fixed type rather than the delegate's, and any
 * conversion failure reaches callers as an IOException.
 */
package ncsa.gis.types;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.exceptions.FeatureConversionException;
import ncsa.gis.exceptions.FeatureCreationException;

import org.apache.log4j.Logger;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureListener;
import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.opengis.filter.Filter;

public class MappedFeatureSource implements FeatureSource {

    private final Logger logger = Logger.getLogger(getClass());
    
    /**
     * Supplies the raw features for conversion and answers every call this class passes through
     * unchanged.
     */
    protected final FeatureSource featureSource;
    /**
     * Read again on each conversion for the collection name and the from-to attribute mapping, so
     * later changes to the mapping affect later getFeatures calls.
     */
    protected final GISDatasetProperties properties;

    /**
     * Built once in the constructor and shared by getSchema and every conversion.
     */
    private FeatureType maevizFeatureType;

    public MappedFeatureSource(FeatureSource delegate, GISDatasetProperties properties) {
        this.maevizFeatureType = createTempFeatureType();
        this.featureSource = delegate;
        this.properties = properties;
    }

    /**
     * A fresh empty set on each call, so no query hints are advertised.
     */
    public Set getSupportedHints() {
        return new HashSet();
    }

    /**
     * Declares the_geom as the default Point geometry, "Class" as a nillable string of field
     * length 48 with no default value, and "ID" as a string. On SchemaException the stack trace is
     * printed and null is returned.
     */
    private FeatureType createTempFeatureType() {
        GeometryAttributeType geomAttr = (GeometryAttributeType) AttributeTypeFactory.newAttributeType("the_geom", Point.class);
        AttributeType stringAttr = AttributeTypeFactory.newAttributeType("Class", String.class, true, 48, null);
        AttributeType idAttr = AttributeTypeFactory.newAttributeType("ID", String.class);
        FeatureTypeBuilder typeBuilder = FeatureTypeBuilder.newInstance("Bridge");
        typeBuilder.setDefaultGeometry(geomAttr);
        typeBuilder.addType(stringAttr);
        typeBuilder.addType(idAttr);

        DefaultFeatureType defaultFeatureType = null;
        try {
            defaultFeatureType = (DefaultFeatureType) typeBuilder.getFeatureType();
        } catch (SchemaException e) {
            e.printStackTrace();
        }

        return defaultFeatureType;
    }

    /**
     * Listeners are registered on the delegate; this wrapper fires no events of its own.
     */
    public void addFeatureListener(FeatureListener listener) {
        featureSource.addFeatureListener(listener);
    }

    public void removeFeatureListener(FeatureListener listener) {
        featureSource.removeFeatureListener(listener);
    }

    public Envelope getBounds() throws IOException {
        return featureSource.getBounds();
    }

    public Envelope getBounds(Query query) throws IOException {
        return featureSource.getBounds(query);
    }

    /**
     * Counted by the delegate; a successful getFeatures(query) converts exactly those features one
     * to one.
     */
    public int getCount(Query query) throws IOException {
        return featureSource.getCount(query);
    }

    public DataStore getDataStore() {
        return featureSource.getDataStore();
    }

    /**
     * FeatureSource methods may only throw IOException, so conversion and creation errors are
     * rethrown as IOException with the cause's message, if any, joined by "::".
     */
    public FeatureCollection getFeatures() throws IOException {
        // The delegate's collection is read in full and closed by convertFeatures, so the returned
        // collection does not depend on it afterwards.
        FeatureCollection collection = featureSource.getFeatures();
        try {
            return convertFeatures(collection);
        } catch (FeatureConversionException e) {
            // Only this overload logs the failure before rethrowing.
            logger.error("Failed", e);
            throw new IOException(e.getMessage() + (e.getCause() == null ? "" : "::" + e.getCause().getMessage()));
        } catch (FeatureCreationException e) {
            // Every FeatureCreationException here comes from convertFeature, which always attaches
            // a cause, so getCause() is not null.
            throw new IOException(e.getMessage() + "::" + e.getCause().getMessage());
        }
    }

    /**
     * Same conversion and error wrapping as getFeatures(), without logging.
     */
    public FeatureCollection getFeatures(Query query) throws IOException {
        FeatureCollection collection = featureSource.getFeatures(query);
        try {
            return convertFeatures(collection);
        } catch (FeatureConversionException e) {
            throw new IOException(e.getMessage() + (e.getCause() == null ? "" : "::" + e.getCause().getMessage()));
        } catch (FeatureCreationException e) {
            throw new IOException(e.getMessage() + "::" + e.getCause().getMessage());
        }
    }

    /**
     * Same conversion and error wrapping as getFeatures(), without logging.
     */
    public FeatureCollection getFeatures(Filter filter) throws IOException {
        final FeatureCollection collection = featureSource.getFeatures(filter);
        try {
            return convertFeatures(collection);
        } catch (FeatureConversionException e) {
            throw new IOException(e.getMessage() + (e.getCause() == null ? "" : "::" + e.getCause().getMessage()));
        } catch (FeatureCreationException e) {
            throw new IOException(e.getMessage() + "::" + e.getCause().getMessage());
        }
    }

    /**
     * Callers see the mapped attributes (the_geom, Class, ID) whatever schema the delegate has.
     */
    public FeatureType getSchema() {
        return maevizFeatureType;
    }

    /**
     * Converts eagerly into memory and stops at the first failing feature, discarding the partial
     * result. The finally block closes the iterator on success and on failure alike.
     */
    private FeatureCollection convertFeatures(FeatureCollection collection) throws FeatureConversionException, FeatureCreationException {
        
        final FeatureCollection converted = new GISFeatureCollection(properties.getName(), maevizFeatureType);
        FeatureIterator iterator  = collection.features();
        try {
            while (iterator.hasNext()) {
                Feature original = iterator.next();
                Feature feature = convertFeature(original);
                converted.add(feature);
            }
        } finally {
            // GeoTools iterators are released through the collection that opened them.
            collection.close(iterator);
        }
        return converted;
    }

    /**
     * Starts from a feature created by the fixed type with no attribute values given, then applies
     * each mapping in turn. For example, a mapping from a source attribute "BRKEY" to "ID" looks
     * up ID in the fixed type and BRKEY in the feature's own type, then copies the value across.
     * Target attributes named by no mapping keep what create gave them. If two mappings share a
     * target, the later one wins.
     */
    private Feature convertFeature(Feature underlying) throws FeatureConversionException, FeatureCreationException {

        Feature convertedFeature;
        try {
            convertedFeature = maevizFeatureType.create(null);
        } catch (IllegalAttributeException e) {
            throw new FeatureCreationException("Failed to create feature from feature type", e);
        }

        FeatureType underlyingFeatureType = underlying.getFeatureType();

        for (Mapping mapping : properties.getMapping().getMappings()) {
            int targetIdx = maevizFeatureType.find(mapping.getTo());
            // find returns -1 for an unknown name; a mapping that names an attribute missing on
            // either side fails the whole conversion.
            checkIndex(targetIdx, mapping.getTo(), "to");

            int srcIdx = underlyingFeatureType.find(mapping.getFrom());
            checkIndex(srcIdx, mapping.getFrom(), "from");

            try {
                // The value is passed as it stands. A value the target attribute's type rejects,
                // such as a non-Point geometry for the_geom, raises IllegalAttributeException.
                convertedFeature.setAttribute(targetIdx, underlying.getAttribute(srcIdx));
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new FeatureConversionException("Failed to covert feature", e);
            } catch (IllegalAttributeException e) {
                throw new FeatureConversionException("Failed to covert feature", e);
            }
        }

        return convertedFeature;
    }

    /**
     * The message names the attribute and the side it was looked up on, "to" for the fixed type or
     * "from" for the source feature.
     */
    private void checkIndex(int idx, String desc, String type) throws FeatureConversionException {
        if (idx == -1) {
            throw new FeatureConversionException("Could not find feature " + desc +
                    " in " + type);
        }
    }

}
