package ncsa.eclipse.core.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.eclipse.core.wizards.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class initializes; if it is missing, the class fails to
	 * load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Gets a string for the given key from the package specific resource bundle.
	 * @param key the key for which to lookup the value.
	 * @return the value corresponding to the key in the bundle or the key between ! characters.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!" instead of an exception, so untranslated keys show up
			// visibly in the UI.
			return '!' + key + '!';
		}
	}
}
