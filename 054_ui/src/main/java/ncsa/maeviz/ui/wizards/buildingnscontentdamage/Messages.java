/*
 * Looks up localized UI strings for this package from the messages resource bundle, which is
 * loaded once at class initialization. A missing key comes back wrapped in exclamation marks, so
 * key "Foo" yields "!Foo!".
 */
package ncsa.maeviz.ui.wizards.buildingnscontentdamage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.ui.wizards.buildingnscontentdamage.messages"; //$NON-NLS-1$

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
