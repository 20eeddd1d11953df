/*
 * Looks up text in a resource bundle loaded once; a missing key comes back wrapped in exclamation
 * marks.
 */
package ncsa.gis.ui.wizards.executeanalysis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.executeanalysis.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing "Foo.bar" yields "!Foo.bar!", so gaps show in the UI instead
			// of throwing.
			return '!' + key + '!';
		}
	}
}
