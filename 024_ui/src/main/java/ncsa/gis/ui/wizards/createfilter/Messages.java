package ncsa.gis.ui.wizards.createfilter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.createfilter.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private Messages() {}
	
	/***************************************************************************
	 * Gets a value from the properties file
	 * @param key # key of the value.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw. It shows up in the UI wrapped in bangs, e.g.
			// "!MainStatementPage.fieldLabel!".
			return '!' + key + '!';
		}
	}
}
