/*
 * Looks up localized strings in the ncsa.gis.defaults.messages bundle; a missing key returns the
 * key wrapped in exclamation marks, e.g. "!foo!", instead of throwing.
 */
package ncsa.gis.defaults;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.defaults.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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
