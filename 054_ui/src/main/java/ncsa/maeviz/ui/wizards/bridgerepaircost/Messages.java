/*
 * Resolves this package's UI strings from one resource bundle that is loaded when the class
 * initializes.
 */
package ncsa.maeviz.ui.wizards.bridgerepaircost;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = 
		"ncsa.maeviz.ui.wizards.bridgerepaircost.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as "!key!" rather than as an exception, so absent text
			// stays visible in the UI.
			return '!' + key + '!';
		}
	}
}
