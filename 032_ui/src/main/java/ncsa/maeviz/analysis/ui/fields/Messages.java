/*
 * Looks up this package's field labels in one resource bundle, loaded once when the class is first
 * used.
 */
package ncsa.maeviz.analysis.ui.fields;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.analysis.ui.fields.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as !key! instead of throwing.
			return '!' + key + '!';
		}
	}
}
