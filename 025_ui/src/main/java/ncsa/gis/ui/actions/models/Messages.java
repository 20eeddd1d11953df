/*
 * Looks up strings in this package's messages bundle, which is loaded once when the class
 * initializes.
 */
package ncsa.gis.ui.actions.models;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.actions.models.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks: key foo gives !foo!.
			return '!' + key + '!';
		}
	}
}
