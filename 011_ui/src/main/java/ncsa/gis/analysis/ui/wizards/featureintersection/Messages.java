/*
 * Looks up localized strings for the pages in this package from the "messages" resource bundle.
 */
package ncsa.gis.analysis.ui.wizards.featureintersection;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.gis.analysis.ui.wizards.featureintersection.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key does not throw; it comes back wrapped in exclamation marks, so key "x"
            // shows as "!x!".
            return '!' + key + '!';
        }
    }
}
