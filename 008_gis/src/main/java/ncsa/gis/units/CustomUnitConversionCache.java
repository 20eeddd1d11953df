/*
 * Keeps conversion rates by key in memory for the current session and also saves each one as a
 * small XML file, so it can be read back later as a default. put writes to both the map and the
 * file, get reads only the map, and getDefaultConversion reads only the file. setSavePath must run
 * before put or getDefaultConversion, because file paths are built from the directory it sets.
 * startNewSession empties the map but leaves the saved files in place.
 */
package ncsa.gis.units;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class CustomUnitConversionCache {
    private final Logger logger = Logger.getLogger(getClass());

    private static final String TAG_CONVERSION = "conversion";
    private static final String TAG_KEY = "key";
    private static final String TAG_RATE = "rate";

    private static CustomUnitConversionCache instance;

    /**
     * Key is in the format: from-_-to. Value is the conversion rate.
     */
    private Map<String, Double> cache = new HashMap<String, Double>();

    private File stateDirectory;

    private CustomUnitConversionCache () {
    }

    public static CustomUnitConversionCache getInstance () {
        if (instance == null) {
            instance = new CustomUnitConversionCache();
        }

        return instance;
    }

    public Double get (String key) {
        return cache.get(key);
    }

    /**
     * Falls back to defaultRate only when the map has no entry for key; a stored rate is returned
     * unchanged.
     */
    public double get (String key, double defaultRate) {
        Double val = get(key);

        if (val != null) {
            return val.doubleValue();
        } else {
            return defaultRate;
        }
    }

    public void put (String key, double conversionRate) {
        cache.put(key, new Double(conversionRate));
        saveConversion(key, conversionRate);
    }

    /**
     * Writes a single conversion element whose key and rate attributes hold the entry; write
     * errors are only logged, so the in-memory value stays set.
     */
    private void saveConversion (String key, double conversionRate) {
        Element root = new DefaultElement(TAG_CONVERSION);
        root.addAttribute(TAG_KEY, key);
        root.addAttribute(TAG_RATE, Double.toString(conversionRate));

        try {
            XmlUtils.dom4jElementToFile(root, fileForKey(key));
        } catch (DocumentException e) {
            logger.error(e);
        } catch (IOException e) {
            logger.error(e);
        }
    }

    /**
     * The key is used directly as the file name, so the key m-_-ft maps to the file m-_-ft inside
     * the state directory.
     */
    private String fileForKey (String key) {
        StringBuilder buf = new StringBuilder();
        buf.append(stateDirectory.getAbsolutePath());
        buf.append("/");
        buf.append(key);
        return buf.toString();
    }

    public void startNewSession () {
        cache.clear();
    }

    /**
     * Returns defaultValue when the file is missing or unreadable, or when its rate attribute does
     * not parse as a double.
     */
    public double getDefaultConversion (String key, double defaultValue) {
        try {
            Element root = XmlUtils.dom4jElementFromFile(fileForKey(key));

            return Double.parseDouble(root.attributeValue(TAG_RATE));
        } catch (DocumentException e) {
            logger.debug("No default value could be found/read for " + key, e);
            return defaultValue;
        } catch (IOException e) {
            logger.debug("No default value could be found/read for " + key, e);
            return defaultValue;
        } catch (NumberFormatException e) {
            logger.debug("Could not parse the conversion rate for " + key, e);
            return defaultValue;
        }
    }

    /**
     * Saved rates go into a unitConversions subfolder of path, which is created if it does not
     * exist.
     */
    public void setSavePath (String path) {
        stateDirectory = new File(path, "unitConversions");

        if (!stateDirectory.exists()) {
            stateDirectory.mkdirs();
        }
    }
}
