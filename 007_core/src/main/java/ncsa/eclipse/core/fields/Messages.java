package ncsa.eclipse.core.fields;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A helper class to get NLS supporting strings out of a
 * resource bundle.
 */
public class Messages {
	private static final String BUNDLE_NAME = "ncsa.eclipse.core.fields.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class is initialised; if the bundle is missing the class fails to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Gets a string from the resource bundle.
	 * @param key the key for the desired string
	 * @return the string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped, so "abc" becomes "!abc!" and shows in the UI
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
