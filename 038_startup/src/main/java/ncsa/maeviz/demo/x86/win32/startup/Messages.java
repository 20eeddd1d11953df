/*
 * Looks up localized strings in the startup package's messages bundle, which is loaded once when
 * the class initializes.
 */
package ncsa.maeviz.demo.x86.win32.startup;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "ncsa.maeviz.demo.x86.win32.startup.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, e.g. "x" gives "!x!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
