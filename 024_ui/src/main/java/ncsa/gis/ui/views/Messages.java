/*
 * Looks up the views' localized strings in one resource bundle, loaded once at class
 * initialization.
 */
package ncsa.gis.ui.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.views.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked, as "!RendererView.title!", instead of throwing.
			return '!' + key + '!';
		}
	}
}
