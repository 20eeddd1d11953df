/*
 * Looks up localized strings for the action classes in one resource bundle, loaded once when the
 * class initializes, so every later lookup reads the same bundle.
 */
package ncsa.maeviz.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.maeviz.ui.actions.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For key "x" this returns "!x!", so a missing entry shows up in the UI instead of
            // failing.
            return '!' + key + '!';
        }
    }
}
