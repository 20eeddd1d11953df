/*
 * Looks up localized strings for the new-scenario wizard pages from one resource bundle, loaded
 * once at class initialization.
 */
package ncsa.gis.ui.wizards.newscenario;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.newscenario.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks instead of throwing, e.g.
			// "x" becomes "!x!".
			return '!' + key + '!';
		}
	}
}
