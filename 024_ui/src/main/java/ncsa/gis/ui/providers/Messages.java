/*
 * Looks up localized texts for this package in the messages bundle, which is loaded once when the
 * class initializes.
 */
package ncsa.gis.ui.providers;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.gis.ui.providers.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key does not throw; the key comes back marked, e.g. key foo yields
            // "!foo!".
            return '!' + key + '!';
        }
    }
}
