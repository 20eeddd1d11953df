/*
 * Serves localized wizard strings from one resource bundle, which is loaded when the class
 * initializes.
 */
package ncsa.maeviz.ui.wizards.rixbuildingliquefactionwizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.ui.wizards.rixbuildingliquefactionwizard.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as the key between exclamation marks, e.g. "!Foo!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
