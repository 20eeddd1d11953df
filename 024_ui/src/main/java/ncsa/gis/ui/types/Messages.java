package ncsa.gis.ui.types;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.types.messages";

	/**
	 * The bundle is loaded once when the class initialises. A missing bundle makes class loading
	 * fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Gets the string to use as the user readable message.
	 * 
	 * @param key The message key
	 * @return The message
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns "!key!" instead of throwing, so an absent translation shows up
			// as text in the UI.
			return '!' + key + '!';
		}
	}
}
