package ncsa.gis.ui.wizards.createfilter.feature;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	/**
	 * This reads the same bundle as the parent package's Messages, so both classes share one
	 * properties file.
	 */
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
			// A missing key does not throw. It shows as "!key!", e.g. "!MainStatementPage.field!".
			return '!' + key + '!';
		}
	}
}
