package ncsa.eclipse.core.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Retrieves the resource bundle from this action
 * 
 */
public class Messages {
	
	/**
	 * Resource bundle name
	 */
	private static final String BUNDLE_NAME = "ncsa.eclipse.core.actions.messages"; //$NON-NLS-1$

	/**
	 * Resource bundle associated with this class
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Private constructor
	 */
	private Messages() { /* nothing */  }

	/**
	 * Retrieves a specific resource value from the RESOURCE_BUNDLE.
	 * @param key
	 * @return the resource value if found, else the key enclosed in '!'.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, e.g.
			// "!ClearLog.message.title!", so untranslated text shows in the UI instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
