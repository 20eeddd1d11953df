/*
 * Looks up strings for the template properties page in a bundle that is loaded once when the class
 * initializes; an unknown key returns the key between exclamation marks, so "name" comes back as
 * "!name!".
 */
package ncsa.gis.reports.ui.editor.dialogs.templateProperties;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.gis.reports.ui.editor.dialogs.templateProperties.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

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
