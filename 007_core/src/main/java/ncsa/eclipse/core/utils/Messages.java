/*
 * Looks up localized strings from one resource bundle, loaded when the class initializes.
 */
package ncsa.eclipse.core.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.eclipse.core.utils.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks, so the key "title" yields
			// "!title!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
