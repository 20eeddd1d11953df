/*
 * Looks up display text for the wizard pages in this package from one resource bundle loaded at
 * class load; a missing key comes back wrapped in exclamation marks.
 */
package ncsa.maeviz.decisionsupport.ui.wizards.ecawizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.decisionsupport.ui.wizards.ecawizard.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * For example, a missing key Foo returns "!Foo!" instead of throwing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
