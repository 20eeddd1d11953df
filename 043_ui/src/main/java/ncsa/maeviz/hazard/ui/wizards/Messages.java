/*
 * Looks up wizard texts by key in a resource bundle that is loaded once, when the class
 * initialises.
 */
package ncsa.maeviz.hazard.ui.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the scenario earthquake wizard pages.
 */
public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.hazard.ui.wizards.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as, say, !Title! rather than failing.
			return '!' + key + '!';
		}
	}
}
