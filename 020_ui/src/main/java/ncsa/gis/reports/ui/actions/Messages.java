package ncsa.gis.reports.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the localized strings of the report actions.
 */
public class Messages {
    private static final String BUNDLE_NAME = "ncsa.gis.reports.ui.actions.messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded once, when the class initializes. A missing bundle makes class loading
     * fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * @param key 
     * @return the string, or the key between '!' if it is missing
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields "!key!" instead of throwing, so untranslated strings show up
            // visibly in the UI.
            return '!' + key + '!';
        }
    }
}
