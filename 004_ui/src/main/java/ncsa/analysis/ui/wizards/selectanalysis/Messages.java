/*
 * Resolves user-visible strings for the wizard pages from a resource bundle that is loaded once,
 * at class initialization.
 */
package ncsa.analysis.ui.wizards.selectanalysis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.executeanalysis.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked, so "foo" yields "!foo!" rather than an exception.
			return '!' + key + '!';
		}
	}
}
