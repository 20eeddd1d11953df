/*
 * Reads localized strings for this package's views from one resource bundle, loaded once when the
 * class is initialized.
 */
package ncsa.gis.collectiondataset.ui.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.collectiondataset.ui.views.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, for example "!abc!" for
			// key abc, instead of throwing.
			return '!' + key + '!';
		}
	}
}
