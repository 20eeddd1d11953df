/*
 * Looks up user-facing strings by key in a resource bundle that is loaded once, when the class is
 * first used.
 */
package ncsa.eclipse.core.monitors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Simple Messages default (English) Message class using properties file.
 *
 */

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.eclipse.core.monitors.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {}
	
	public static String getString(String key) {
		try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks instead of throwing, so "foo"
            // becomes "!foo!".
            return '!' + key + '!';
        }
	}

}
