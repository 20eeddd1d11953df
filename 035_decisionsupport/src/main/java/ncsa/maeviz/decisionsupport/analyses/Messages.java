/*
 * Looks up localized strings in the analyses messages bundle, which is loaded once when the class
 * is initialized.
 */
package ncsa.maeviz.decisionsupport.analyses;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "ncsa.maeviz.decisionsupport.analyses.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {

    }

    public static String getString(String key) {

        try {

            return RESOURCE_BUNDLE.getString(key);

        } catch (MissingResourceException e) {

            // A missing key returns "!key!" instead of throwing.
            return '!' + key + '!';
        }
    }
}
