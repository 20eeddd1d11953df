/*
 * Looks up user-visible strings in the "messages" resource bundle of this package; a key missing
 * from it comes back wrapped in "!", as "!MappingEditorView.none!".
 */
package ncsa.maeviz.ui.mappingeditor.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.maeviz.ui.mappingeditor.views.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes.
     */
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
