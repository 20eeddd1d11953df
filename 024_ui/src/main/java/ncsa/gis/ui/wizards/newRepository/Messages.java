/*
 * Reads UI strings from this package's message bundle, which is loaded once at class
 * initialization. A missing key returns the key wrapped in '!' instead of throwing.
 */
package ncsa.gis.ui.wizards.newRepository;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.newRepository.messages";
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
