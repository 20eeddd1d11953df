/*
 * Looks up display strings in a resource bundle that is loaded once, when the class initializes. A
 * missing key comes back wrapped in exclamation marks instead of throwing.
 */
package ncsa.maeviz.hazard.attenuations;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.hazard.attenuations.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key "title" returns "!title!".
			return '!' + key + '!';
		}
	}
}
