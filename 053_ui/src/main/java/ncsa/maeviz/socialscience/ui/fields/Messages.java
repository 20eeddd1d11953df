/*
 * Looks up user-visible strings in the messages resource bundle of this package, returning the key
 * wrapped in exclamation marks when it is absent, so "foo" becomes "!foo!".
 */
package ncsa.maeviz.socialscience.ui.fields;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.socialscience.ui.fields.messages"; //$NON-NLS-1$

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
