/*
 * Converts analysis parameter values to and from XML elements. Each concrete serializer writes its
 * value through valueAsElement. The public valueAsSerializedElement methods can stamp the element
 * with the serializer's class name. deserialize later reads that stamp back, creates a matching
 * serializer through the extension point, and lets it rebuild the value.
 */
package ncsa.gis.types;

import ncsa.gis.serializers.StringSerializer;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public abstract class AnalysisParameterSerializer {

    public static final String TAG_SELF = "ncsa.gis.analysisParameterSerializer";

    public static final String EXT_PT = "ncsa.gis.analysisParameterSerializer";

    public static final String TAG_SERIALIZER = "serializer-id";

    protected static final String TAG_VALUE = "value";

	private static final Logger logger = Logger.getLogger(AnalysisParameterSerializer.class);

    /**
     * @param on
     * @param name
     * @param value
     * @return
     */
    public Element valueAsSerializedElement(boolean on, String name, Object value) {
        // The stamp is added only when on is true and the subclass produced an element; otherwise
        // the element is returned as is, or null.
        Element rv = valueAsElement(on, name, value);
        if (rv != null && on) {
            // The canonical class name written here is the id that deserialize later passes to the
            // descriptor helper.
            rv.addAttribute(TAG_SERIALIZER, getClass().getCanonicalName());
        }
        return rv;
    }

    /**
     * @param on
     * @param name
     * @param value
     * @param arrayOfArrays
     * @return
     */
    public Element valueAsSerializedElement(boolean on, String name, Object value, boolean arrayOfArrays) {
        // Same as the three-argument form, but routes arrayOfArrays to subclasses that override
        // the four-argument valueAsElement.
        Element rv = valueAsElement(on, name, value, arrayOfArrays);
        if (rv != null && on) {
            rv.addAttribute(TAG_SERIALIZER, getClass().getCanonicalName());
        }
        return rv;
    }

    /**
     * @param on
     * @param name
     * @param value
     * @return
     */
    protected abstract Element valueAsElement(boolean on, String name, Object value);

    /**
     * @param on
     * @param name
     * @param value
     * @param arrayOfArrays
     * @return
     */
    protected Element valueAsElement(boolean on, String name, Object value, boolean arrayOfArrays) {
        // generally not used, overridden only as necessary
        return valueAsElement(on, name, value);
    }

    /**
     * @param e
     * @return
     */
    public abstract Object valueFromElement(Element e);

    /**
     * @param e
     * @return
     */
    public static Object deserialize(Element e) {
        if (e == null) return null;

        // Elements without a serializer-id stamp are treated as plain strings and handed to
        // StringSerializer.
        String id = e.attributeValue(TAG_SERIALIZER);
        if (id == null) {
            id = StringSerializer.class.getCanonicalName();
        }

        try {
            Object serObj = BaseDescriptorHelper.createNewById(id,
                EXT_PT);
            // An id that resolves to something other than a serializer, or that throws
            // UnknownExtensionException, falls through to the error below.
            if (serObj instanceof AnalysisParameterSerializer) {
                AnalysisParameterSerializer aps = (AnalysisParameterSerializer) serObj;
                return aps.valueFromElement(e);
            }
        } catch (UnknownExtensionException ex) {
            // intentional fall-through
        }

        logger.error("Could not find a deserializer for "
            + id + ", returning null");
        // Callers get null both for a null element and for an element whose serializer cannot be
        // found.
        return null;

    }
}
