/*
 * Looks up user-visible strings for the unique value pages by key in a resource bundle loaded once
 * at class initialization; missing keys never throw.
 */
package ncsa.gis.ui.wizards.uniquevalue;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages class for import to leverage Externalized Strings plug-in.
 */
public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.uniquevalue.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A key absent from the bundle yields, for example, "!title!" for key "title", so the
			// gap shows on screen.
			return '!' + key + '!';
		}
	}
}
