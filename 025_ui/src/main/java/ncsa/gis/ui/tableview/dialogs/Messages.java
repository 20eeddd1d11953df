/*
 * Loads this package's resource bundle once and looks up localized strings from it.
 */
package ncsa.gis.ui.tableview.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.tableview.dialogs.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned wrapped in '!' (key x gives !x!) instead of throwing.
			return '!' + key + '!';
		}
	}
}
