/*
 * Looks up localized text by key in the package's messages bundle, which is loaded once when the
 * class initializes; a missing key returns the key wrapped in exclamation marks.
 */
package ncsa.maeviz.socialscience.tasks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message file for access to messages in this package
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.socialscience.tasks.messages"; //$NON-NLS-1$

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
