package ncsa.gis.ui.style.filter.function;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLS Strings.
 */
public class Messages {


    private static final String BUNDLE_NAME = "ncsa.gis.ui.style.filter.function.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes; if the bundle cannot be found, class initialization
     * fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {

    }

    /**
     * Get string with identifier key
     * 
     * @param key
     * @return String
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks instead of throwing, e.g.
            // "title" gives "!title!".
            return '!' + key + '!';
        }
    }
}
