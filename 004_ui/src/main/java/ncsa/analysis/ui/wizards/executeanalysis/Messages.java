/*
 * Looks up localised strings for the analysis wizards in a resource bundle loaded once, when the
 * class is initialised. A missing key comes back wrapped in exclamation marks instead of failing.
 */
package ncsa.analysis.ui.wizards.executeanalysis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.executeanalysis.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing key "Page.title" is returned as "!Page.title!", which makes
            // the gap visible on screen.
            return '!' + key + '!';
        }
    }
}
