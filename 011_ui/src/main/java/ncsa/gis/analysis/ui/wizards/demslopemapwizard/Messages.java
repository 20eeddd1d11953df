package ncsa.gis.analysis.ui.wizards.demslopemapwizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Support I18N.
 * 
 */
public class Messages {
	
	/** The Constant BUNDLE_NAME. */
	private static final String BUNDLE_NAME = "ncsa.gis.analysis.ui.wizards.demslopemapwizard.messages";
	
	/** The Constant RESOURCE_BUNDLE. */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Do not instantiate.
	 */
	private Messages() {
	}
	
	/**
	 * Retrieves the appropriate localized string from the resource bundle.
	 * 
	 * @param key the key to the specific string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw. It returns the key wrapped in '!', so "Foo" becomes
			// "!Foo!" and shows up in the UI. A null key still throws.
			return '!' + key + '!';
		}
	}
}
