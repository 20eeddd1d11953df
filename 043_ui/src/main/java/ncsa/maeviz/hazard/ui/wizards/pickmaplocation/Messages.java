/*
 * Looks up localized text for the map location picker in a properties bundle that is loaded once,
 * when the class initializes. A missing key comes back wrapped in exclamation marks, so key Foo
 * gives !Foo!.
 */
package ncsa.maeviz.hazard.ui.wizards.pickmaplocation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "ncsa.maeviz.hazard.ui.wizards.pickmaplocation.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
