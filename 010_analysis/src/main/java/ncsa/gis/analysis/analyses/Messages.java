/*
 * Looks up localized strings for the analyses in this package from one resource bundle, which is
 * loaded when the class initializes.
 */
package ncsa.gis.analysis.analyses;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.analysis.analyses.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A key missing from the bundle comes back wrapped in exclamation marks, so "x"
			// becomes "!x!".
			return '!' + key + '!';
		}
	}
}
