/*
 * Looks up the water tank damage wizard's localized strings in one resource bundle, falling back
 * to a marked placeholder when a key is absent.
 */
package ncsa.maeviz.lifeline.ui.wizards.watertankdamage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.lifeline.ui.wizards.watertankdamage.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key "ParametersPage.title" returns "!ParametersPage.title!"
			// rather than throwing.
			return '!' + key + '!';
		}
	}
}
