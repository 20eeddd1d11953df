/*
 * Looks up preference-page strings in a bundle loaded once when the class initializes. A missing
 * key yields the key wrapped in exclamation marks, such as "!x!", instead of throwing.
 */
package ncsa.gis.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.preferences.messages";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private Messages() {
		super();
	}
}
