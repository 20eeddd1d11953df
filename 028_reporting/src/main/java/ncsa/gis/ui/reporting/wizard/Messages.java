package ncsa.gis.ui.reporting.wizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Convenience class to wrap message resources 
 */
public class Messages {

	/**
	 * The name of the bundle containing the messages for this class.
	 */
	private static final String BUNDLE_NAME = "ncsa.gis.ui.reporting.wizard.messages";//$NON-NLS-1$
	/**
	 * The bundle that provides messages for this class.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Private constructor to block instance creation.
	 */
	private Messages() {
		// not called
	}

	/**
	 * Returns the resource string provided by this class's bundle with the
	 * specified key.
	 * 
	 * @param key the key for the resource
	 * @return the resource string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, e.g. "!title!", so an
			// absent message shows up on screen instead of throwing.
			return '!' + key + '!';
		}
	}
}
