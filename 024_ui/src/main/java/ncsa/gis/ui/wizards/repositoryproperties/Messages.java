/*
 * Returns localized strings for the repository-properties wizard from a bundle read once; a
 * missing key yields the key between exclamation marks, such as
 * "!RepositoryPropertiesWizard.cacheInfo!".
 */
package ncsa.gis.ui.wizards.repositoryproperties;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private Messages() {
	}

	private static final String BUNDLE_NAME = "ncsa.gis.ui.wizards.repositoryproperties.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
