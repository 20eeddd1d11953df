/*
 * Reads attribute values, identifiers and geometry type names from GeoTools features. Column
 * lookup tolerates case differences, and value reads fall back to "0".
 */
package ncsa.gis.util;

import java.util.Locale;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.GeometryAttributeType;

public class FeatureUtils {

    private static final Logger logger = Logger.getLogger(FeatureUtils.class);

    /**
     * Tries the name as given, then lower case, then upper case. Returns -1 only if all three
     * fail.
     */
    public static int findColumn(Feature feature, String name) {
        int col = feature.getFeatureType().find(name);
        if (col == -1) {
            col = feature.getFeatureType().find(name.toLowerCase(Locale.ENGLISH));
            if (col == -1) {
                col = feature.getFeatureType().find(name.toUpperCase(Locale.ENGLISH));
            }
        }
        return col;
    }

    public static String getFieldValue(Feature feature, String fieldName) {
        int col = findColumn(feature, fieldName);
        if (col == -1) {
            // A missing column and a null value both give "0", so callers cannot tell them apart.
            return "0";
        } else {
            Object value = feature.getAttribute(col);
            if (value == null) {
                return "0";
            }
            return value.toString();
        }
    }

    public static String getGUID(Feature feature) {
        if (feature == null) {
            logger.error("null feature");
        }
        String guid = (String) feature.getAttribute("guid");
        if (guid == null) {
            // The fallback joins the feature id and the attribute at index 1.
            guid = "NO-GUID:" + feature.getID() + "_" + feature.getAttribute(1);
        }
        return guid;
    }

    public static String getGeomStr(GeometryAttributeType gat) {
        Class c = gat.getBinding();
        String CN = c.getName();
        // Keeps the text after the last dot of the binding class name, so a class named a.b.Point
        // gives "Point".
        String[] chunks = CN.split("\\.");
        String geomType = chunks[chunks.length - 1];

        return geomType;
    }
}
