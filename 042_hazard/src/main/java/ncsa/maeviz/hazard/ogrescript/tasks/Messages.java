/*
 * Looks up message strings for these tasks in the messages bundle, which is loaded once when the
 * class initializes.
 */
package ncsa.maeviz.hazard.ogrescript.tasks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Accessed with RESOURCE_BUNDLE.getString(key)
 * 
 **/
public class Messages {

	private static final String BUNDLE_NAME = "ncsa.maeviz.hazard.ogrescript.tasks.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks instead of throwing:
			// "DefineHazard.unknownLiqType" becomes "!DefineHazard.unknownLiqType!".
			return new StringBuilder().append('!').append(key).append('!')
					.toString();
		}
	}
}
