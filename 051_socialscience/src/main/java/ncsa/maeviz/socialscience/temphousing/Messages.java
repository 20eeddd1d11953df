/*
 * Fetches strings from the package's messages resource bundle, loaded once when the class
 * initializes; a missing key comes back wrapped in exclamation marks, e.g. "title" gives
 * "!title!".
 */
package ncsa.maeviz.socialscience.temphousing;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.socialscience.temphousing.messages"; //$NON-NLS-1$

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
