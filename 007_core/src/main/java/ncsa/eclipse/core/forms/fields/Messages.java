/*
 * Looks up translated strings for this package's fields in a resource bundle loaded once when the
 * class initialises.
 */
package ncsa.eclipse.core.forms.fields;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.eclipse.core.forms.fields.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is shown marked, e.g. "ItemListFormField.add" becomes
			// "!ItemListFormField.add!".
			return '!' + key + '!';
		}
	}
}
