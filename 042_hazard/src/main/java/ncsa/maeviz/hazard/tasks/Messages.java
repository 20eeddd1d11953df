/*
 * Looks up localized task labels and names in the messages resource bundle, loaded once when the
 * class loads.
 */
package ncsa.maeviz.hazard.tasks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.maeviz.hazard.tasks.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks, for example
            // "!ComputeLPI.taskLabel!", instead of throwing.
            return '!' + key + '!';
        }
    }
}
