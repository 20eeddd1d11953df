/*
 * Looks up advisor display strings in the messages bundle; a missing key is returned wrapped in
 * '!' (for key x, "!x!") rather than throwing.
 */
package ncsa.eclipse.core.advisors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "ncsa.eclipse.core.advisors.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() { /* nothing */  }

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
