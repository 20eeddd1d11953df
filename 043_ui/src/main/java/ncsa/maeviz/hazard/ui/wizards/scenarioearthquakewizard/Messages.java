/*
 * Looks up localized strings for this wizard package from one resource bundle that is loaded when
 * the class initializes. A missing key does not throw: key X comes back as "!X!", so the gap is
 * visible on screen.
 */
package ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard.messages";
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
