/*
 * Looks up the text for the analyses by key in a resource bundle that is loaded once, when the
 * class initializes.
 */
package ncsa.maeviz.lifeline.analyses;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.lifeline.analyses.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of an exception;
			// for example, key X gives !X!.
			return '!' + key + '!';
		}
	}
}
