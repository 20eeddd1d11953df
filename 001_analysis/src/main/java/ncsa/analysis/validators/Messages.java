/*
 * Looks up validator messages in a resource bundle that is loaded once, at class initialization. A
 * missing key comes back wrapped in exclamation marks, so foo gives !foo!.
 */
package ncsa.analysis.validators;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.analysis.validators.messages"; //$NON-NLS-1$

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
