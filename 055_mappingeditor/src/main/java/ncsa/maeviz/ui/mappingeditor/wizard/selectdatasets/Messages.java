/*
 * Looks up localized strings for the dataset selection wizard in a bundle loaded once per class. A
 * missing key does not throw; getString returns it between exclamation marks, such as
 * "!SelectDatasetsPage.instructions!".
 */
package ncsa.maeviz.ui.mappingeditor.wizard.selectdatasets;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "ncsa.maeviz.ui.mappingeditor.wizard.selectdatasets.messages"; //$NON-NLS-1$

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
