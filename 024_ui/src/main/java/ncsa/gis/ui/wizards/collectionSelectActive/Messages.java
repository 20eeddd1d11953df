/*
 * Looks up localized UI strings for this package from a resource bundle that is loaded once, when
 * the class initializes. A key missing from the bundle comes back wrapped in exclamation marks
 * instead of throwing.
 */
package ncsa.gis.ui.wizards.collectionSelectActive;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.collectionSelectActive.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
