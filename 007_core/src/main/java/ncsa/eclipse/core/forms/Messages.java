/*
 * Looks up strings in the forms message bundle, which is loaded once; a missing key is returned as
 * "!key!" rather than throwing.
 */
package ncsa.eclipse.core.forms;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
	private static final String BUNDLE_NAME = "ncsa.eclipse.core.forms.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// key is a String, so this concatenates: "x" gives "!x!".
			return '!' + key + '!';
		}
	}
}
