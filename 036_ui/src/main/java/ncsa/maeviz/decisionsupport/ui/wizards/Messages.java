/*
 * Reads wizard text from the messages resource bundle, which is loaded once at class
 * initialization.
 */
package ncsa.maeviz.decisionsupport.ui.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	   private static final String BUNDLE_NAME = "ncsa.maeviz.decisionsupport.ui.wizards.messages";

	    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	    private Messages() { }

	    public static String getString(String key) {
	        try {
	            return RESOURCE_BUNDLE.getString(key);
	        } catch (MissingResourceException e) {
	            // A missing key comes back as !key! so the gap shows in the UI instead of
	            // throwing.
	            return '!' + key + '!';
	        }
	    }
}
