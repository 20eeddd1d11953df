/*
 * Looks up display strings for the dataset search wizard in a resource bundle that is loaded once,
 * when the class is initialized.
 */
package ncsa.analysis.ui.wizards.searchfordataset;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.analysis.ui.wizards.searchfordataset.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned wrapped in exclamation marks, e.g.
			// "!ParametersPage.title!", so the gap shows in the UI instead of raising an
			// exception.
			return '!' + key + '!';
		}
	}
}
