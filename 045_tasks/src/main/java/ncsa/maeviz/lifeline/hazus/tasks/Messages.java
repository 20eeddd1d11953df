/*
 * Fetches localized messages from one resource bundle and never throws for an unknown key.
 */
package ncsa.maeviz.lifeline.hazus.tasks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.maeviz.lifeline.hazus.tasks.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back marked, for example "!foo!", so warnings still show the
            // key.
            return '!' + key + '!';
        }
    }
}
