/*
 * Looks up localized strings for the aggregate-to-polygon pages in a resource bundle that is
 * loaded once, when the class initializes.
 */
package ncsa.gis.analysis.ui.wizards.aggregatetopolygon;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "ncsa.gis.analysis.ui.wizards.aggregatetopolygon.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {}

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks instead of throwing; for
            // example, "x" gives "!x!".
            return '!' + key + '!';
        }
    }
}
