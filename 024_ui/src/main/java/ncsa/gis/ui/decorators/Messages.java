package ncsa.gis.ui.decorators;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.gis.ui.decorators.messages";

    /**
     * Loaded once when the class initialises; a missing bundle fails at that point.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in '!' so it shows in the UI instead of
            // throwing.
            return '!' + key + '!';
        }
    }
}
