package ncsa.maeviz.buildings.tasks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Platform specific messages for the task utilities plugin.
 * 
 */
public class Messages {
    
	/**
	 * Name of the resource bundle that contains message text
	 */
    private static final String BUNDLE_NAME = "ncsa.maeviz.buildings.tasks.messages";
    
    /**
     * Static instance of the resource bundle
     */
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Private constructor that protects from creating instances of the 
	 * message bundle.
	 */
	private Messages() {
	}
	/**
	 * Gets a string from the resource bundle.  Returns string highlighted 
	 * with exclamation marks if the key is not found in the bundle.
	 * 
	 * @param key the key to find the message
	 * @return the message matching the given key.
	 */
	public static String getString(String key) {
		// A missing key returns "!key!" instead of throwing, so gaps show up in the text. A
		// missing bundle fails when the class is first loaded.
		try {return RESOURCE_BUNDLE.getString(key);} 
		catch (MissingResourceException e) {return '!' + key + '!';}
	}
}
