/*
 * Looks up localized strings for this package in the ncsa.gis.util.messages resource bundle.
 */
package ncsa.gis.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.util.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
	
	}
	
	public static String getString(String key) {
	   try {
	      return RESOURCE_BUNDLE.getString(key);
	   } catch (MissingResourceException e) {
	      // A missing key returns the key wrapped in exclamation marks instead of throwing.
	      return '!' + key + '!';
	   }
	}
}
