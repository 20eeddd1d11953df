/*
 * Localized text lookup for the repository chooser, backed by its own resource bundle.
 */
package ncsa.gis.ui.wizards.chooserepository;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.chooserepository.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Missing keys return the key between exclamation marks rather than throwing.
			return '!' + key + '!';
		}
	}
}
